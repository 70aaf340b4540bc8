/*
 * Reads the item position from the launch extras, loads the items from the database and opens the
 * audio player dialog on that position; with no extras it shows a message and closes.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

/** Toont de audiospeler voor het item op de positie die de widget meegeeft. */
public class PlayAudioFromWidget extends Activity {
    int positie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            positie = bundle.getInt("positie"); // Er is positie
        }
        else{
            Toast.makeText(getApplicationContext(),this.getString(R.string.algemeen_0100),Toast.LENGTH_LONG).show();
            finish();
            // finish() does not end onCreate, so without this return the loading below would still
            // run with positie 0.
            return;
        }
        // The database is opened for this single read and closed before the dialog opens; the
        // dialog works on the returned list.
        DataBase mDatabase = new DataBase(this);
        mDatabase.open();
        ArrayList<Item> itemsList = mDatabase.getItems2(0, false, false, true, false, false);
        mDatabase.close();
       Support.showPlayerDialog(this,itemsList, positie, true, false);



    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
