/*
 * Activity that shows a themed licence screen. It applies the saved theme, sets the layout, scales
 * each text view by the app-wide text size correction and turns one line into a tappable HTML
 * link. The toolbar, its navigation icon and the bottom button all lead back through
 * onBackPressed, each with a long-press haptic pulse.
 */
package com.obvavik.foranylistfree;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class Licences extends AppCompatActivity {
    TextView lTextView1;
    TextView lTextView2;
    TextView lTextView3;
    TextView lTextView4;
    TextView link;
    TextView lTextView5;
    Button terug;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so that the inflated layout picks it up.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_licences);
        initToolBar();
        // The background colour is looked up by the current theme index, so Constants.backColor
        // needs an entry for every value sTheme can take.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        lTextView1 = findViewById(R.id.lTextView1);
        // Each size is the correction plus a base in sp: 20 for the heading, 18 for the body and
        // the link, and 16 for the button. With a correction of 2, these become 22, 20 and 18.
        lTextView1.setTextSize(MainActivity.textSizeCorrectie + 20);
        lTextView2 = findViewById(R.id.lTextView2);
        lTextView2.setTextSize(MainActivity.textSizeCorrectie + 18);
        lTextView3 = findViewById(R.id.lTextView3);
        lTextView3.setTextSize(MainActivity.textSizeCorrectie + 18);
        lTextView4 = findViewById(R.id.lTextView4);
        lTextView4.setTextSize(MainActivity.textSizeCorrectie + 18);
        lTextView5 = findViewById(R.id.lTextView5);
        lTextView5.setTextSize(MainActivity.textSizeCorrectie + 18);
        terug = findViewById(R.id.blcTerug);
        terug.setTextSize(MainActivity.textSizeCorrectie + 16);
        link = findViewById(R.id.link);
        link.setTextSize(MainActivity.textSizeCorrectie + 18);
        String text = "View license: <a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License 2.0</a>";
        // fromHtml turns the anchor into a clickable span. LinkMovementMethod is what makes taps
        // on that span open the link; without it, the text would only look like a link.
        link.setText(Html.fromHtml(text));
        link.setMovementMethod(LinkMovementMethod.getInstance());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, removing the state list animator drops the button's default
            // press-elevation animation, and the typeface is reset to normal weight.
            terug.setStateListAnimator(null);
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

    public void initToolBar() {
        toolbar = findViewById(R.id.LCToolbar);
        toolbar.setTitle(getString(R.string.title_activity_licences));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        // Right-to-left layouts get a mirrored back arrow.
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        // Status bar and navigation bar colours can only be set from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            window.setNavigationBarColor(ContextCompat.getColor(Licences.this, R.color.black));
        }
        // Tapping anywhere on the toolbar, not only on the arrow, also goes back.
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
