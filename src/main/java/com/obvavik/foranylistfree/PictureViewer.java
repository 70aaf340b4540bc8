/*
 * Shows one picture at a time, full screen, from the shared static list pictures, at the index
 * held in the static picturePointer. The static swipe methods move that pointer around the list,
 * wrapping at both ends, and start a fresh viewer with a slide animation. A double tap on the
 * image sets zoomOutFlag and calls recreate(), and the next onCreate passes zoom=true to
 * BigPictureLoader for that one rebuild only. Tapping the counter fades it out, and the static
 * counterIsVisible keeps it hidden in later viewers too.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PictureViewer extends Activity {


    /**
     * Must be filled before the viewer starts: when it is null, onCreate finishes at once, and
     * onBackPressed empties it in place.
     */
    public static ArrayList<String> pictures; // afbeeldingen
    public static boolean rotation = true;
    public static boolean counterIsVisible = true; // dit geldt een aantal activities lang
    /**
     * Static so the static swipe methods can move it; it is also saved in the instance state so it
     * survives a recreate.
     */
    private static int picturePointer;
    private static final String KEY_INITIEEL = "initieel";
    private static final String KEY_POINTER = "pointer";
    /**
     * Set just before recreate() by a double tap, then read and cleared by the next onCreate, so
     * only that one rebuild is zoomed.
     */
    private static boolean zoomOutFlag;
    TextView counter;
    ProgressBar loading;
    ZoomableImageView afbeelding;
    /**
     * True only until onCreate has read the launch extra; it is restored as false after a
     * recreate, so the saved pointer is used instead of the old extra.
     */
    private boolean initieel =true;

    // de onderstaande 2 variabelen worden aangemaakt voor in onCreate()
    // een dubbelklik te kunnen simuleren om door te linken naar een recreate()

    private long mFirstClickTime = 0;
    /**
     * Click timestamps in milliseconds, where 0 means no click is pending.
     */
    private long mSecondClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the initieel check below, because that check decides whether the intent
        // extra may overwrite the pointer.
        if (savedInstanceState != null) {
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
            picturePointer = savedInstanceState.getInt(KEY_POINTER);
        }

        setContentView(R.layout.activity_picture_viewer);


        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#000000"));

        getActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setNavigationBarColor exists only from API 21.
        if(Build.VERSION.SDK_INT>=21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
        }

        afbeelding = (ZoomableImageView) findViewById(R.id.pv_IMAGEID);
        loading = (ProgressBar)findViewById(R.id.pv_ProgressBar);

        counter = (TextView) findViewById(R.id.pv_picture_number);
        counter.setTextSize(MainActivity.textSizeCorrectie +15);

        // Only a brand-new instance reads the extra, including each one started by a swipe.
        if (initieel) {
            Bundle bundle = getIntent().getExtras();
            picturePointer = bundle.getInt("positionDefaultPicture");
            initieel = false;
        }

        if(counterIsVisible) {
            counter.setVisibility(View.VISIBLE);
        }
        else {
            counter.setVisibility(View.INVISIBLE);
        }

        if (pictures == null) {
            finish();
        } else {
            if (zoomOutFlag) {
                zoomOutFlag = false;
                showPicture(picturePointer, true); //true indien gedubbelklikt
            } else {
                showPicture(picturePointer, false);
            }
        }

     // Reset so that a click made before a recreate cannot pair with one made after it.
     mFirstClickTime = 0;
     mSecondClickTime = 0;

        counter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // animate().withEndAction needs API 16; older versions hide the counter at once
                // without fading.
                if (Build.VERSION.SDK_INT>=16) {
                    counter.animate().setDuration(600).alpha(0).withEndAction(
                            new Runnable() {
                                @Override
                                public void run() {
                                    counter.setVisibility(View.INVISIBLE);
                                    counter.setAlpha(1); //nodig; anders blijft invisible
                                    // Static, so later viewers started by swiping also open with
                                    // the counter hidden.
                                    counterIsVisible=false;
                                }
                            });
                    return;
                }
                counter.setVisibility(View.INVISIBLE);
                counterIsVisible=false;
            }
        });


        afbeelding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Two clicks less than 500 ms apart count as a double tap: a first click at 1000
                // ms and a second at 1300 ms gives 300, so it zooms; a second at 1700 ms gives
                // 700, and that click becomes the new first click.
                if (mFirstClickTime != 0) {
                    mSecondClickTime = System.currentTimeMillis();
                    if (mSecondClickTime - mFirstClickTime < 500) {
                        //double tap
                        afbeelding.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        zoomOutFlag = true;
                        recreate();
                    } else {
                        mFirstClickTime = mSecondClickTime;
                        mSecondClickTime = 0;
                    }
                } else {
                    mFirstClickTime = System.currentTimeMillis();
                    mSecondClickTime = 0;
                }
            }
        });
    }


    /**
     * Moves forward and wraps: with 5 pictures, pointer 4 becomes 0. The new pointer also goes
     * into the extra, and FLAG_ACTIVITY_CLEAR_TOP replaces the running viewer instead of stacking
     * another one.
     */
    public static void swipeRightToLeft(Context context){

        if(picturePointer+1 == pictures.size()){
            picturePointer=0;
        }
        else{
            picturePointer++;
        }

        Intent intent = new Intent(context,PictureViewer.class);
        intent.putExtra("positionDefaultPicture", picturePointer);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // makeCustomAnimation exists only from API 16; below that the viewer starts without the
        // slide.
        if(Build.VERSION.SDK_INT>=16) {
            context.startActivity(intent,
                    ActivityOptions.makeCustomAnimation(context, R.anim.pic_in_to_left,
                            R.anim.pic_out_to_left).toBundle());
        }
        else{
            context.startActivity(intent);
        }
    }

    /**
     * Moves back and wraps: with 5 pictures, pointer 0 becomes 4.
     */
    public static void swipeLeftToRight(Context context) {
        if (picturePointer == 0) {
            picturePointer = pictures.size()-1;
        } else {
            picturePointer--;
        }

        Intent intent = new Intent(context,PictureViewer.class);
        intent.putExtra("positionDefaultPicture", picturePointer);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(Build.VERSION.SDK_INT>=16) {
            context.startActivity(intent,
                    ActivityOptions.makeCustomAnimation(context, R.anim.pic_in_to_right,
                            R.anim.pic_out_to_right).toBundle());
        }
        else{
            context.startActivity(intent);
        }

    }


    /**
     * An index outside the list is ignored, so nothing loads and the counter keeps its old text.
     * Otherwise the counter is 1-based: index 2 of 5 shows "3/5".
     */
    private void showPicture(int index, boolean zoom) {
        if (index >= 0 && index < pictures.size()) {
            String picture = pictures.get(index);

         new BigPictureLoader(this, afbeelding, loading, false, zoom, false, false).execute(picture);
            counter.setText(String.valueOf(index + 1) + "/"
                    + String.valueOf(pictures.size()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INITIEEL, initieel);
        outState.putInt(KEY_POINTER, picturePointer);
    }

    /**
     * Empties the shared list but leaves it non-null, so a later showPicture finds nothing to show
     * until the list is filled again.
     */
    @Override
    public void onBackPressed() {
        if(pictures!=null) {
            pictures.clear();
        }
        finish();
    }
}
