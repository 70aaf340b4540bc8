/*
 * This activity is opened when the daily notification is tapped. It reads an optional recnummer
 * extra (0 when absent or when there are no extras at all) and relaunches StartActivity in a
 * cleared new task with the heute flag and that number as recordnummer. It then calls finish right
 * away.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        int recnummer = 0;
        if (extras != null) {
            if (extras.containsKey("recnummer")) {
                recnummer = extras.getInt("recnummer", 0);
            }
        }

        Intent startIntent = new Intent(NotificationReceiver.this, StartActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent.putExtra("heute", true);
        startIntent.putExtra("recordnummer", recnummer);
        startActivity(startIntent);

        finish();
    }

}
