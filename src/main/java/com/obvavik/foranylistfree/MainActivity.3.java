package com.obvavik.foranylistfree;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

	public static ImageButton			bUpdate;
	public static ImageButton			archiveButton;
	ImageButton							plusButton;

	boolean                     cameraIcon, contactsIcon, multiWindow;

    private boolean             moveMediaFile;

	public static boolean		isTablet, rtl, today, changed, perloc, searchPerloc, parentIsPerloc,
		                        locaties, saveInBackground, metIntentGestart, isOrientationEnabled = false;
	static boolean				doSave;
	public static boolean		uitleg, locked;

	static private File			imagePath;
	static private String		imageName;
	private static Uri          imageUri;
	private static long			mImageTakenTime;

	private ImageView			backArrow;

	public static int			pressedColor, parent, lijstKleur, hoogteNavBar;
	private int					orientatie;
	public static int			textSizeCorrectie = 0;
	public static int			hoogte = 2;
	public static PopupWindow 	movedPopup;

	public static TextView		mapnaam;
	LinearLayout 				fabButtons;
    private View                vNewLine;
	ImageButton					navLocatiesIcon, navBeginschermIcon, navPersonenIcon;
	TextView					movedText, navLocatiesTekst, navBeginschermTekst, navPersonenTekst;
	public static DynamicListView
                                listView;
    public static  StableArrayAdapter
                                adapter;
	Toolbar						mainToolbar;
	int							fabColorCode;
	private boolean 	        hasNavBar;

    private ArrayList<Item>     items2, producten;

	public static EditText 		etZoekPerloc;

	private Toast				mToast = null;
	SharedPreferences	        voorkeuren;

    public static NumberFormat  format;
	private TextView            newShoppingList;
	private TextView            shoppingTotal;

	private DrawerLayout        mDrawerLayout;
	private ListView            mDrawerList;

	private void setupPopup(){
		int hoogteNavbar = 0;

		LayoutInflater  layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_moved, null);

		movedText = popupView.findViewById(R.id.moved_text);
		movedText.setTextSize(textSizeCorrectie + 16);
		TextViewCompat.setAutoSizeTextTypeWithDefaults(movedText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(movedText,
                textSizeCorrectie + 12,
                textSizeCorrectie + 16,
				1, TypedValue.COMPLEX_UNIT_SP);
		
		movedPopup = new PopupWindow(
		  popupView, 
		  ViewGroup.LayoutParams.WRAP_CONTENT, 
		  ViewGroup.LayoutParams.WRAP_CONTENT,
		  false);

		// Reset the shared field first, so a landscape phone or multi-window session ends at 0
		// even if an earlier call stored a height.
		hoogteNavBar = 0;
		if(hasNavBar){
			int resourceId = 	getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the dimen does not exist, and then the height stays 0.
			if (resourceId > 0) {
				hoogteNavbar =  getResources().getDimensionPixelSize(resourceId);
			}
		}
		// The navigation bar height only counts on tablets, or in portrait outside multi-window mode
		if(isTablet){
			hoogteNavBar = hoogteNavbar;
		}
		else{
			if(orientatie == Configuration.ORIENTATION_PORTRAIT && !multiWindow)
				hoogteNavBar = hoogteNavbar;
		}
	}

	private void pickContact(){
		// Request code 48 marks the contact pick; without a contacts app the user only gets a
		// toast.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		try {
		    startActivityForResult(intent, 48);
	    }
		catch (ActivityNotFoundException e) {
	       e.printStackTrace();
	       Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
        }
	}

	private void setUpdateIcon(int parent){
		// Parent -2 is the root opened by naarRootPersonen and gets the contacts icon; every other
		// list gets the camera.
		if(parent == -2){
			bUpdate.setImageResource(R.drawable.wcontacts );
			contactsIcon = true;
			cameraIcon = false;
		}
		else{
			bUpdate.setImageResource(R.drawable.camera);
			contactsIcon = false;
			cameraIcon = true;
		}
	}

	private void fotoMaken() {
		// The stamp has one-second resolution, so two captures in the same second get the same
		// file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		moveMediaFile = false;
		File file = Support.getImagePath(voorkeuren);
        imageName= "FAL-" + timeStamp;
		imagePath = new File(file, imageName + ".jpg");
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    imageUri = FileProvider.getUriForFile(
		    		this,
                    getApplicationContext().getPackageName() + ".fileprovider", imagePath);
		} else {
		    imageUri = Uri.fromFile(imagePath);
		}
		mImageTakenTime = System.currentTimeMillis();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The capture app writes into imageUri, so it needs both grants; without write permission
		// it cannot store the result.
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// When no app handles the capture intent nothing is started, but imagePath, imageName,
		// imageUri and mImageTakenTime have already been overwritten.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        startActivityForResult(takePictureIntent, 8);
		}
	}

    private void filmpjeMaken(){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = Support.getVideoPath(voorkeuren);
        imageName= "FAL-" + timeStamp; 
        // Video reuses the imagePath and imageName fields of the photo flow, so only one capture
        // can be pending at a time; request code 64 tells it apart from photo code 8.
        imagePath = new File(file, imageName + ".mp4");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".fileprovider", imagePath);
        } else {
            imageUri = Uri.fromFile(imagePath);
        }
        mImageTakenTime = System.currentTimeMillis();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 64);
        }
    }

	private void maakPersonenWit(){
		navPersonenIcon = findViewById(R.id.nb_ib_personen);
		ImageViewCompat.setImageTintList(navPersonenIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
		navPersonenTekst = findViewById(R.id.nb_tv_personen);
		navPersonenTekst.setTextColor(getResources().getColor(R.color.navigation_bright));
	}

	private void maakLocatiesWit(){
		navLocatiesIcon = findViewById(R.id.nb_ib_locaties);
		ImageViewCompat.setImageTintList(navLocatiesIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
		navLocatiesTekst =  findViewById(R.id.nb_tv_locaties);
		navLocatiesTekst.setTextColor(getResources().getColor(R.color.navigation_bright));
	}

	private void maakBeginschermWit(){
		navBeginschermIcon = findViewById(R.id.nb_ib_beginscherm);
		ImageViewCompat.setImageTintList(navBeginschermIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
		navBeginschermTekst = findViewById(R.id.nb_tv_beginscherm);
		navBeginschermTekst.setTextColor(getResources().getColor(R.color.navigation_bright));
	}

	private boolean checkUitlegLocked(){
		// Returns true when the caller must stop: silently while locked, or with a toast while
		// uitleg is off; only a false return discards the pending undo.
		if(locked) {
			return true;
		}
	    if(!uitleg){
	    	// Cancelling the previous toast keeps repeated taps from queueing a row of identical
	    	// messages.
	    	if (mToast != null) {
	    		mToast.cancel();
	    	}
		    mToast = Toast.makeText(this, getString(R.string.jma_0088), Toast.LENGTH_SHORT);
		    mToast.show();
		    return true;
	    }
	    else{
	    	DynamicListView.discardUndo();
	    	return false;
	    }
	}

	public void initToolBar(){

		mainToolbar  = findViewById(R.id.MAToolbar);
		mapnaam = findViewById(R.id.MA_Mapnaam);
		backArrow = findViewById(R.id.MA_backArrow);
        newShoppingList = findViewById(R.id.MA_NewShoppingList);
        shoppingTotal = findViewById(R.id.MA_ShoppingListTotal);

		setSupportActionBar(mainToolbar);
		getSupportActionBar().setTitle(null);
		mainToolbar.setNavigationIcon(R.drawable.ic_menu_white_normal_size_white);
		// themeUtils.sTheme indexes the colour arrays in Constants, so it must stay within their
		// length.
		mainToolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		mapnaam.setTextColor(ContextCompat.getColor(this,R.color.white));

		if (rtl) {
			backArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_white_normal_size_white_rtl));
		    mapnaam.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }   
        else {
                mapnaam.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  
	    }
		// Status and navigation bar colours can only be set from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
			getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
		}

		mainToolbar.setNavigationOnClickListener(new Toolbar.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (locked) return;
				mDrawerLayout.openDrawer(mDrawerList);
				DynamicListView.discardUndo();
				invalidateOptionsMenu();
			}
		});
		
		mapnaam.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mapnaam.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				onBackPressed();
			}
		});

        newShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (locked) return;

                DynamicListView.discardUndo();
                invalidateOptionsMenu();

                // is the listview empty
                if (DynamicListView.mItemList2.size() == 0){
                    DataBase db = new DataBase(getApplicationContext());
                    db.open();
					int aantalDeletedRecords = db.getAantalDeletedRecords(parent);
                    db.close();
                    if (aantalDeletedRecords <= 0) {
                        Toast.makeText(MainActivity.this, getString(R.string.jma_0270), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // collect the items that are neither a group nor repeating into producten
                producten = new ArrayList<>();
                for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
                    if (!DynamicListView.mItemList2.get(i).getGroup() &&
                        !(DynamicListView.mItemList2.get(i).getRepeat() > 0)) {
                        producten.add(DynamicListView.mItemList2.get(i));
                    }
                }

                if (producten.size() > 0) {
                    newShoppingList.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.jma_0260));
                    builder.setMessage(getString(R.string.jma_0265));
                    builder.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Pending edits are saved before the deletes so they are not
                                    // lost when the entries go.
                                    if (changed) {
                                        saveData(false);
                                    }

                                    DataBase db = new DataBase(getApplicationContext());
                                    db.open();
                                    for (int i = 0; i < producten.size(); i++) {
                                        db.deleteEntry(producten.get(i));
                                        // Each deleted entry also loses its reminder, keyed by
                                        // record number.
                                        Support.removeReminder(MainActivity.this, producten.get(i).getRecordnr());
                                    }
                                    db.close();

                                    // Archiving runs after the deletes, and also directly when
                                    // nothing needs deleting.
                                    archiveButton.performClick();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }});
                    builder.create().show();
                } else {
                    archiveButton.performClick() ;
                }
            }
        });
	}
	
	private void initEtZoekPerloc(){

        etZoekPerloc = findViewById(R.id.MA_etZoekPerLoc);

		// Listeners are attached from a posted runnable, so text put into the field before it runs
		// reaches no watcher.
		etZoekPerloc.post(new Runnable() {

			public void run() {
				etZoekPerloc.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						// Empty text ends search mode: full list, search icon, add icon and sensor
						// orientation come back and changed is cleared.
						if (s.length() == 0) {
						 	DataBase db = new DataBase(MainActivity.this);
				    		db.open();
				    		items2 = db.getItems2(parent, false, false, false, false, false);
				    		db.close();
							adapter = new StableArrayAdapter(MainActivity.this, R.layout.text_view, items2);
							listView.setItemList2(items2);
							if (fabColorCode == 2)
								listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
					    				Constants.secondDeviderLineColor[themeUtils.sTheme]));
								else
									listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
							    				StartActivity.dividerColors));
							listView.setDividerHeight(hoogte);
							etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_search_white_small, 0, 0, 0);
							searchPerloc = false;
							changed = false;
							plusButton.setImageResource(R.drawable.fab_add_white);
							etZoekPerloc.clearFocus();
							if (isOrientationEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						} else {
							// Every keystroke reloads the whole list from the database and filters
							// it in memory by a case-insensitive substring match on the name.
							DataBase db = new DataBase(MainActivity.this);
				    		db.open();
					    	items2 = db.getItems2(parent, false, false, false, false, false);
				    		db.close();
					    	String zoekarg = s.toString().toLowerCase();
					    	ArrayList<Item> arrlist = new ArrayList<Item>();
					    	for (int index = 0; index < items2.size(); index++){
					    		if (items2.get(index).getName().toLowerCase().contains(zoekarg)) 
					    			arrlist.add(items2.get(index));
							}
				    		adapter = new StableArrayAdapter(MainActivity.this, R.layout.text_view, arrlist);
							listView.setItemList2(arrlist);
							listView.setDivider((new ColorDrawable(pressedColor)));
							// Search results get a pressed-colour divider at double height, e.g.
							// hoogte 2 gives 4; clearing the text restores the theme divider at
							// hoogte.
							listView.setDividerHeight(hoogte * 2);
							etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						listView.setAdapter(adapter);							
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

				});
				
				etZoekPerloc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					  @Override
					  public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							searchPerloc = true;
                            vNewLine.setVisibility(View.GONE);
							if (rtl)
								plusButton.setImageResource(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
							else
								plusButton.setImageResource(R.drawable.ic_arrow_back_white_normal_size_white);
						} else {
							// Losing focus only leaves search mode when the field is empty; with
							// text left in it the filtered list and back-arrow icon stay.
							if (etZoekPerloc.getText().length() == 0) {
								etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_search_white_small, 0, 0, 0);
								searchPerloc = false;
								changed = false;
								plusButton.setImageResource(R.drawable.fab_add_white);
								InputMethodManager inputManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputManager2.hideSoftInputFromWindow(etZoekPerloc.getWindowToken(), 0);
								if (isOrientationEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					  }
					});
			}
		});
	}

	/**
	 * Each naarRoot method restarts this activity on a fixed root and finishes the current
	 * instance; saveInBackground is false only when the target is the root already shown.
	 */
	protected void naarRootPersonen() {
		if (parent == -2)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		// sleutel1 carries the parent id (-2 here, -3 for locations, 0 for notes); sleutel2 is
		// true only for the today view.
		intent.putExtra("sleutel1", -2);
		intent.putExtra("sleutel2", false);
		intent.putExtra("sleutel3", false);
		intent.putExtra("sleutel4", true);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	protected void naarRootLocaties() {
		if (parent == -3)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", -3);
		intent.putExtra("sleutel2", false);
		intent.putExtra("sleutel3", true);
		intent.putExtra("sleutel4", true);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	protected void naarRootAlleNotities() {
		if (parent == 0 && today != true)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", 0);
		intent.putExtra("sleutel2", false);
		intent.putExtra("sleutel3", false);
		intent.putExtra("sleutel4", false);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	protected void naarRootVandaag() {
		// The single & evaluates both sides, which gives the same result as && for these booleans.
		if (parent == 0 & today == true)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", 0);
		intent.putExtra("sleutel2", true);
		intent.putExtra("sleutel3", false);
		intent.putExtra("sleutel4", false);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	/**
	 * Opens ChangeItem for the record named in the intent, after clearing the view flags and
	 * hiding the fab buttons.
	 */
	private void prepareChangeItem(){

		today = false;
		locaties = false;
		perloc = false;
		parentIsPerloc = false;
		Item item = null;
		int recordnr = 0;
		try{
			Bundle extras = getIntent().getExtras();
			parent = extras.getInt("parent");
			recordnr = extras.getInt("recordnr");
		}
		catch (Exception e){
			e.printStackTrace();
		}

		fabButtons = findViewById(R.id.fab_buttons);
		fabButtons.setVisibility(View.GONE);

		DataBase db = new DataBase(this);
		db.open();
		DynamicListView.mItemList2 = db.getItems2(parent, false, false, today, false, false);
		db.close();
		items2 = DynamicListView.mItemList2;
		// If no item matches recordnr, or the list is empty, position stays 0 and ChangeItem opens
		// at the first index.
		int position = 0;
		for (int i=0; i < DynamicListView.mItemList2.size();i++){
			item = DynamicListView.mItemList2.get(i);
			if (item.getRecordnr() == recordnr) {
				position = i;
				break;
			}
		}
		Intent intent = new Intent(MainActivity.this,ChangeItem.class);
		intent.putExtra("key1", position);
		// doSave is cleared before ChangeItem starts under request code 2.
		doSave = false;
		startActivityForResult(intent, 2);
	}
}
