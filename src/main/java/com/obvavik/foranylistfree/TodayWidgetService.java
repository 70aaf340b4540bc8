/*
 * Hands each list request from the widget a TodayListProvider built from the application context
 * and the binding intent.
 */
package com.obvavik.foranylistfree;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TodayWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return (new TodayListProvider(this.getApplicationContext(),
                intent));
    }

}
