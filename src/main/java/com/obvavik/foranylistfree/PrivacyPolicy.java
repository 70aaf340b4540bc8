/*
 * Shows a screen with a heading and a text block in the current theme's colors and adjusted font
 * sizes. It returns to the previous screen from the back button, the toolbar body or the toolbar's
 * navigation icon. onCreate applies the theme, sets the layout and builds the toolbar before
 * sizing the text views.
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

public class PrivacyPolicy extends AppCompatActivity {

    TextView lTextView1;
    TextView lTextView2;
    TextView lTextViewName;
    TextView lTextViewDeveloper;
    Button terug;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is created after the theme choice;
        // themeUtils.sTheme then indexes the Constants color arrays.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_privacy_policy);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        lTextView1 = (TextView) findViewById(R.id.lTextView1);
        // Each size adds MainActivity.textSizeCorrectie to a base in sp; with a correction of 2
        // this heading becomes 22 sp.
        lTextView1.setTextSize(MainActivity.textSizeCorrectie + 20);
        lTextViewName = (TextView) findViewById(R.id.lTextViewName);
        lTextViewName.setTextSize(MainActivity.textSizeCorrectie + 18);
        lTextViewDeveloper = (TextView) findViewById(R.id.lTextViewDeveloper);
        lTextViewDeveloper.setTextSize(MainActivity.textSizeCorrectie + 18);
        lTextView1.setText(getString(R.string.xpp_0005) + " ObvaVik" );
        // The name and developer lines are hidden, so only the heading and lTextView2 show.
        lTextViewName.setVisibility(View.GONE);
        lTextViewDeveloper.setVisibility(View.GONE);
        lTextView2 = (TextView) findViewById(R.id.lTextView2);
        lTextView2.setTextSize(MainActivity.textSizeCorrectie + 18);

        terug = (Button) findViewById(R.id.blcTerug);
        terug.setTextSize(MainActivity.textSizeCorrectie + 16);
        // setStateListAnimator exists from API 21, so older devices keep the default button press
        // animation.
        if (Build.VERSION.SDK_INT >= 21) {
            terug.setStateListAnimator(null);               // disable Button animation
            terug.setTypeface(null, Typeface.NORMAL);
        }
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });

    }


    /**
     * Needs the layout set first because it looks up LCToolbar; the same back action is wired to
     * both the toolbar body and its navigation icon.
     */
    public void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.LCToolbar);
        toolbar.setTitle(getString(R.string.title_activity_privacy_policy));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        // Right-to-left layouts get a mirrored back arrow.
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Status and navigation bar colors can be set only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }



}
