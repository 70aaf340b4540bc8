/*
 * ListView subclass that adds only the three standard ListView constructors, including the two
 * AttributeSet ones used when a view is created from a layout.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
