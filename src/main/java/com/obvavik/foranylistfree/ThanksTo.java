/*
 * Activity that shows a themed page of acknowledgement texts with a back button. onCreate applies
 * the current theme and inflates the layout. It then builds the toolbar through initToolBar and
 * colours the window background from Constants.backColor indexed by themeUtils.sTheme. Each text
 * view and the button get a base size plus the shared MainActivity.textSizeCorrectie. The button,
 * the toolbar body and the toolbar navigation icon all lead to onBackPressed after a long-press
 * haptic.
 */
package com.obvavik.foranylistfree;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class ThanksTo extends AppCompatActivity {

    /**
     * Back button, found by its R.id.btyTerug id.
     */
    Button terug;

    Toolbar toolbar;

    /**
     * Each text view field is looked up once in onCreate and then used only to set its size.
     */
    TextView ttTextView1;

    TextView ttTextView2;

    TextView ttTextView3;
    TextView textViewGloria;
    TextView ttTextView4;

    TextView ttTextView5;
    TextView ttTextView6;

    TextView ttTextView7;
    TextView ttTextView8;

    TextView ttTextView9;
    TextView ttTextView10;

    TextView ttTextView11;
    TextView ttTextView12;

    TextView ttTextView13;
    TextView ttTextView14;

    TextView ttTextView17;
    TextView ttTextView17b;

    TextView ttTextView18;
    TextView ttTextView19;
    TextView ttTextView19b;

    TextView ttTextView20;
    TextView ttTextView21;

    TextView ttTextView22;
    TextView ttTextView23;

    TextView ttTextView24;
    TextView ttTextView25;

    TextView ttTextView26;
    TextView textView95;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views take on its
        // attributes.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_thanks);

        // Obtain toolbar:
        initToolBar();

        //set colors to theme
        View view = this.getWindow().getDecorView();
        //set colors view
        view.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        //font size
        ttTextView1 = (TextView) findViewById(R.id.ttTextView1);
        // The size is the correction plus a base: 24 for this first view, 18 for headings and 14
        // for body text. For example, a correction of 2 gives 26, 20 and 16. Because
        // setTextSize(float) uses sp units, these scale with the user's font setting.
        ttTextView1.setTextSize(MainActivity.textSizeCorrectie + 24);
        ttTextView2 = (TextView) findViewById(R.id.ttTextView2);
        ttTextView2.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView3 = (TextView) findViewById(R.id.ttTextView3);
        ttTextView3.setTextSize(MainActivity.textSizeCorrectie + 14);
        textViewGloria = (TextView) findViewById(R.id.textViewGloria);
        textViewGloria.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView4 = (TextView) findViewById(R.id.ttTextView4);
        ttTextView4.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView5 = (TextView) findViewById(R.id.ttTextView5);
        ttTextView5.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView6 = (TextView) findViewById(R.id.ttTextView6);
        ttTextView6.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView7 = (TextView) findViewById(R.id.ttTextView7);
        ttTextView7.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView8 = (TextView) findViewById(R.id.ttTextView8);
        ttTextView8.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView9 = (TextView) findViewById(R.id.ttTextView9);
        ttTextView9.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView10 = (TextView) findViewById(R.id.ttTextView10);
        ttTextView10.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView11 = (TextView) findViewById(R.id.ttTextView11);
        ttTextView11.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView12 = (TextView) findViewById(R.id.ttTextView12);
        ttTextView12.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView13 = (TextView) findViewById(R.id.ttTextView13);
        ttTextView13.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView14 = (TextView) findViewById(R.id.ttTextView14);
        ttTextView14.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView17 = (TextView) findViewById(R.id.ttTextView17);
        ttTextView17.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView17b = (TextView) findViewById(R.id.ttTextView17b);
        ttTextView17b.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView18 = (TextView) findViewById(R.id.ttTextView18);
        ttTextView18.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView19 = (TextView) findViewById(R.id.ttTextView19);
        ttTextView19.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView19b = (TextView) findViewById(R.id.ttTextView19b);
        ttTextView19b.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView20 = (TextView) findViewById(R.id.ttTextView20);
        ttTextView20.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView21 = (TextView) findViewById(R.id.ttTextView21);
        ttTextView21.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView22 = (TextView) findViewById(R.id.ttTextView22);
        ttTextView22.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView23 = (TextView) findViewById(R.id.ttTextView23);
        ttTextView23.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView24 = (TextView) findViewById(R.id.ttTextView24);
        ttTextView24.setTextSize(MainActivity.textSizeCorrectie + 14);
        ttTextView25 = (TextView) findViewById(R.id.ttTextView25);
        ttTextView25.setTextSize(MainActivity.textSizeCorrectie + 18);
        ttTextView26 = (TextView) findViewById(R.id.ttTextView26);
        ttTextView26.setTextSize(MainActivity.textSizeCorrectie + 14);
        textView95 = (TextView) findViewById(R.id.textView95);
        textView95.setTextSize(MainActivity.textSizeCorrectie + 14);

        // The button's base size is 16, which lies between the heading and body sizes.
        terug = (Button) findViewById(R.id.btyTerug);
        terug.setTextSize(MainActivity.textSizeCorrectie + 16);
        // setStateListAnimator exists only from API 21. Setting it to null removes the raised
        // press animation of the material button. The typeface is also reset to normal weight.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            terug.setStateListAnimator(null);
            terug.setTypeface(null, Typeface.NORMAL);
        }
        // The haptic is performed before leaving so that the press is still felt while the
        // activity closes.
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //feedback
                terug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });


    }//end onCreate

    /**
     * initToolBar must run after setContentView, because it looks up R.id.TTToolbar in the
     * inflated layout.
     */
    public void initToolBar() {
        // Obtain toolbar:
        toolbar = (Toolbar) findViewById(R.id.TTToolbar);
        toolbar.setTitle(getString(R.string.title_activity_thanks));
        toolbar.setTitleTextColor(ContextCompat.getColor(ThanksTo.this, R.color.white));
        // The toolbar becomes the action bar first, and the navigation icon is set after that.
        setSupportActionBar(toolbar);
        // When the text direction is right-to-left, a mirrored arrow is used so that the back
        // arrow points toward the start edge.
        if (MainActivity.rtl) toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        else toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        // The toolbar uses the same themed colour as the window background, so the header blends
        // with the page.
        toolbar.setBackgroundColor( Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Status bar and navigation bar colours can only be set on the window from API 21
        // (LOLLIPOP).
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
                this.getWindow().setNavigationBarColor(ContextCompat.getColor(ThanksTo.this, R.color.black));
            }
        }

        // A tap anywhere on the toolbar, not only on its icon, goes back.
        toolbar.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            onBackPressed();
        }});

        // The navigation icon gets its own listener, because its taps go to the navigation
        // listener rather than to the toolbar's click listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            onBackPressed();
        }});
    }

}
