/*
 * Shows the about screen: it reads the saved theme index from the "Preferences" store, applies it
 * before the layout is inflated, scales every label by MainActivity.textSizeCorrectie, and wires
 * buttons that open store pages. Every way of leaving (back key, toolbar icon, a tap on the
 * toolbar, the home item and the back button) goes through onBackPressed, which starts
 * MainActivity again with its current list state as extras and finishes this activity. The options
 * menu opens the licence, thanks and privacy policy screens.
 */
package com.obvavik.foranylistfree;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class AboutActivity extends AppCompatActivity {

	ImageView bLogo;
	ImageView bLogoTekst;
	ImageView aboutLogo;
	TextView textView1;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	TextView feedback;
	TextView language;
	Button extra;
	Button koop;
	Button terug;
	Toolbar toolbar;
	SharedPreferences voorkeuren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
		// The index stored under "thema" defaults to 3. It must be set on themeUtils before
		// onActivityCreateSetTheme and setContentView, because a theme only affects views inflated
		// after it is applied. The same index also selects entries of Constants.backColor and
		// statusBarColor, so it must be within those arrays.
		themeUtils.sTheme = voorkeuren.getInt("thema", 3);
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_about);
		initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
		textView1 = (TextView)findViewById(R.id.textView1);
		textView1.setTextSize(18 + MainActivity.textSizeCorrectie);
		textView2 = (TextView)findViewById(R.id.textView2);
		textView2.setTextSize(18 + MainActivity.textSizeCorrectie);
		textView3 = (TextView)findViewById(R.id.textView3);
		textView3.setTextSize(18 + MainActivity.textSizeCorrectie);
		textView4 = (TextView)findViewById(R.id.textView4);
		textView4.setTextSize(16 + MainActivity.textSizeCorrectie);
		bLogo = (ImageView)findViewById(R.id.imgLogo);
		bLogoTekst = (ImageView)findViewById(R.id.imgLogoTekst);
		aboutLogo = (ImageView)findViewById(R.id.aboutLogo);
		feedback = (TextView) findViewById(R.id.feedback);
		feedback.setTextSize(16 + MainActivity.textSizeCorrectie);
		language = (TextView) findViewById(R.id.language);
		language.setTextSize(14 + MainActivity.textSizeCorrectie);
		extra = (Button)findViewById(R.id.bab_extra);
		extra.setTextSize(15 + MainActivity.textSizeCorrectie);
		koop = (Button)findViewById(R.id.bab_koop);
		koop.setTextSize(15 + MainActivity.textSizeCorrectie);
        koop.setText(getString(R.string.about_koop));
		terug = (Button)findViewById(R.id.babTerug);
		terug.setTextSize(16 + MainActivity.textSizeCorrectie);
		// On API 21 and up, this removes the buttons' press elevation animation and forces a
		// normal typeface on all three.
		if (Build.VERSION.SDK_INT >= 21) {
			extra.setStateListAnimator(null);
			koop.setStateListAnimator(null);
			terug.setStateListAnimator(null);
			extra.setTypeface(null, Typeface.NORMAL);
			koop.setTypeface(null, Typeface.NORMAL);
			terug.setTypeface(null, Typeface.NORMAL);
		}
		// The address is rendered as an HTML mailto link. Without the LinkMovementMethod set next,
		// the link would be shown but would not respond to taps.
		feedback.setText(Html.fromHtml("<a href=\"mailto:info@mail.example\">info@mail.example</a>"));
		feedback.setMovementMethod(LinkMovementMethod.getInstance());
		// The language line and both store buttons start hidden. Only koop is shown again below,
		// so extra stays hidden whatever MainActivity.extra holds.
		language.setVisibility(View.GONE);
		extra.setVisibility(View.GONE);
		koop.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.foranylistlogo);
		bLogo.setImageDrawable(drawable);
		Drawable drawabletekst = getResources().getDrawable(R.drawable.fal_free);
		bLogoTekst.setImageDrawable(drawabletekst);
		aboutLogo.setImageDrawable(getResources().getDrawable(R.drawable.about_logo_free));
			koop.setVisibility(View.VISIBLE);
			if (MainActivity.extra == true) {
				extra.setVisibility(View.GONE);
			}
		extra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v){
				// The market: scheme is tried first. If no installed app handles it,
				// ActivityNotFoundException falls back to the web address of the same listing.
				Uri uri = Uri.parse("market://details?id=com.obvavik.foranylistfree");
				Intent ET = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(ET);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.obvavik.foranylistfree")));
				}
				// The flag is kept both in the static field and under "extra" in preferences;
				// commit writes synchronously before the click returns.
				MainActivity.extra = true;
				SharedPreferences.Editor editor = voorkeuren.edit();
				editor.putBoolean("extra", MainActivity.extra);
				editor.commit();

			}
		});
		koop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v){
				// This uses the same market-then-web fallback as extra, but for a different
				// application id.
				Uri uri = Uri.parse("market://details?id=com.obvavik.obvavik");
				Intent ET = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(ET);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.obvavik.obvavik")));
				}

			}
		});
		terug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v){
				terug.performHapticFeedback(0);
				onBackPressed();
			}
		});	
	}
	/**
	 * This must run after setContentView, since it looks up the toolbar in the inflated layout.
	 * When MainActivity.rtl is set, it picks the mirrored back arrow, and it takes its colours
	 * from the current theme index.
	 */
	public void initToolBar(){
		toolbar = (Toolbar)findViewById(R.id.AAToolbar);
		toolbar.setTitle(getString(R.string.title_activity_about));
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		setSupportActionBar(toolbar);
		if (MainActivity.rtl){
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
		}else{
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
		}
		toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolbar.performHapticFeedback(0);
				onBackPressed();				
			}
		});
		// Tapping anywhere on the toolbar, not only the navigation icon, also returns to the main
		// screen.
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolbar.performHapticFeedback(0);
				onBackPressed();
			}
		});
	}
		
	@Override
	public void onBackPressed() {
		// The list colour is recomputed for the current parent before returning. The parent,
		// today, locaties and perloc values travel as extras sleutel1 to sleutel4, and
		// metIntentGestart is set before the start. finish() removes this screen so that repeated
		// visits do not stack copies.
		MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
		Intent mainkeuze = new Intent(getApplicationContext(), MainActivity.class);
		mainkeuze.putExtra("sleutel1",MainActivity.parent);
		mainkeuze.putExtra("sleutel2",MainActivity.today);
		mainkeuze.putExtra("sleutel3",MainActivity.locaties);
		mainkeuze.putExtra("sleutel4",MainActivity.perloc);
		MainActivity.metIntentGestart = true;
		startActivity(mainkeuze);
		finish();
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Returning true marks the item as handled. Ids that match none of the branches fall
		// through to the superclass.
		if (id == R.id.action_licence) {
			Intent licence = new Intent(this, Licences.class);
			startActivity(licence);
			return true;
		}
		if (id == R.id.action_thanks) {
			Intent thanks = new Intent(this, ThanksTo.class);
			startActivity(thanks);
			return true;
		}
		if (id == R.id.action_privacy_policy) {
			Intent privacy = new Intent(this, PrivacyPolicy.class);
			startActivity(privacy);
			return true;
		}
		// The home item is routed through the same onBackPressed, so it restores the main screen
		// state the same way as the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
