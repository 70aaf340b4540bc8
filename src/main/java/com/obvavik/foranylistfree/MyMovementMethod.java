package com.obvavik.foranylistfree;

import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method of the editable task text: cursor, selection and scrolling as in any editor.
 */
public class MyMovementMethod extends ArrowKeyMovementMethod {

    private static MyMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) sInstance = new MyMovementMethod();
        return sInstance;
    }
}
