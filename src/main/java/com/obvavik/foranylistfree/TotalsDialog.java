/*
 * Dialog that lets the user choose which item total a list shows: none, checked, unchecked or all.
 * onCreateView reads the list's item, its group flags and four totals from DataBase, shows them,
 * and preselects the option stored in the flags. Clicks on a row or radio button go through the
 * RadioGroup listener into setSelectedTotal, which moves the highlight and sets newTotal. Saving
 * rewrites the two exclude bits in the database, pushes newTotal into DynamicListView.mItemList2
 * and MainActivity.adapter, then dismisses the dialog.
 */
package com.obvavik.foranylistfree;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class TotalsDialog extends DialogFragment {

    /**
     * Both values come from the arguments. A position of -1 means none was given and makes the
     * later list update fall into a toast.
     */
    private int recordNumber, position;
    SharedPreferences voorkeuren;

    // Gui
    Button opslaan;
    FrameLayout flNone, flChecked, flUnchecked, flAll;
    RadioGroup totalOptions;
    RadioButton rbNone, rbChecked, rbUnchecked, rbAll;
    TextView tvNone, tvChecked, tvUnchecked, tvAll;
    /**
     * A second copy of each total, shown in place of the plain one when that option is selected.
     */
    TextView tvNoneS, tvCheckedS, tvUncheckedS, tvAllS;

    // Locals
    View totalsView;
    TextView titleTxtView;
    int groupValue;
    /**
     * These mirror group bits 8192 (exclude checked) and 16384 (exclude unchecked). The radio
     * listener changes them, and the save button writes them back.
     */
    boolean excludeCheckedItems, excludeUncheckedItems, isChecklist;
    /**
     * Total of the currently chosen option. It lives only in memory, because the database stores
     * just the flags.
     */
    double newTotal;
    double totalNone, totalChecked, totalUnchecked, totalAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both window calls run before any content is returned, while requestFeature is still
        // allowed.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Restore textSizeCorrectie
        voorkeuren = getActivity().getSharedPreferences("Preferences", 0);
        // Global text offset: every size set below is a base size plus this value.
        MainActivity.textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0);

        Bundle bundle = getArguments();
        // Missing keys fall back to 0 and -1. getArguments must not return null here.
        recordNumber = bundle.getInt("recordnumber", 0);
        position = bundle.getInt("positionInList", -1);

        totalsView = inflater.inflate(R.layout.dialog_totals, null, false);

        titleTxtView = (TextView) totalsView.findViewById(R.id.tvdt_kopregel);
        titleTxtView.setTextSize(MainActivity.textSizeCorrectie + 17);
        opslaan = (Button) totalsView.findViewById(R.id.bdt_opslaan);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            opslaan.setStateListAnimator(null);
            opslaan.setTypeface(null, Typeface.NORMAL);
        }

        totalOptions = (RadioGroup) totalsView.findViewById(R.id.rbdt_opties);
        rbNone = (RadioButton) totalsView.findViewById(R.id.rbdt_none);
        rbNone.setTextSize(MainActivity.textSizeCorrectie+15);
        rbChecked = (RadioButton) totalsView.findViewById(R.id.rbdt_checked);
        rbChecked.setTextSize(MainActivity.textSizeCorrectie+15);
        rbUnchecked = (RadioButton) totalsView.findViewById(R.id.rbdt_unchecked);
        rbUnchecked.setTextSize(MainActivity.textSizeCorrectie+15);
        rbAll = (RadioButton) totalsView.findViewById(R.id.rbdt_all);
        rbAll.setTextSize(MainActivity.textSizeCorrectie+15);
        tvNone = (TextView) totalsView.findViewById(R.id.tvdt_none);
        tvNone.setTextSize(MainActivity.textSizeCorrectie+15);
        tvChecked = (TextView) totalsView.findViewById(R.id.tvdt_checked);
        tvChecked.setTextSize(MainActivity.textSizeCorrectie+15);
        tvUnchecked = (TextView) totalsView.findViewById(R.id.tvdt_unchecked);
        tvUnchecked.setTextSize(MainActivity.textSizeCorrectie+15);
        tvAll = (TextView) totalsView.findViewById(R.id.tvdt_all);
        tvAll.setTextSize(MainActivity.textSizeCorrectie+15);
        tvNoneS = (TextView) totalsView.findViewById(R.id.tvdt_none_selected);
        tvNoneS.setTextSize(MainActivity.textSizeCorrectie+15);
        tvCheckedS = (TextView) totalsView.findViewById(R.id.tvdt_checked_selected);
        tvCheckedS.setTextSize(MainActivity.textSizeCorrectie+15);
        tvUncheckedS = (TextView) totalsView.findViewById(R.id.tvdt_unchecked_selected);
        tvUncheckedS.setTextSize(MainActivity.textSizeCorrectie+15);
        tvAllS = (TextView) totalsView.findViewById(R.id.tvdt_all_selected);
        tvAllS.setTextSize(MainActivity.textSizeCorrectie+15);

        flNone = (FrameLayout) totalsView.findViewById(R.id.fldt_none);
        flChecked = (FrameLayout) totalsView.findViewById(R.id.fldt_checked);
        flUnchecked = (FrameLayout) totalsView.findViewById(R.id.fldt_unchecked);
        flAll = (FrameLayout) totalsView.findViewById(R.id.fldt_all);


        // retrieve data from DataBase for this note
        DataBase db = new DataBase(getActivity());
        db.open();

        // All reads happen between open and close. The item supplies the format flags, and the
        // four calls supply the totals.
        Item item = db.getSingleItem(recordNumber, true);
        groupValue = db.getGroupValue(recordNumber);
        // The last two arguments act as exclude flags. (false,true) drops unchecked items to give
        // the checked total, (true,false) gives the unchecked total, (false,false) covers all
        // items, and (true,true) excludes both.
        totalChecked = db.getTotalCheckedUnchecked(recordNumber, true,false,true);
        totalUnchecked = db.getTotalCheckedUnchecked(recordNumber, true,true,false);
        totalAll = db.getTotalCheckedUnchecked(recordNumber, true, false,false);
        totalNone = db.getTotalCheckedUnchecked(recordNumber, true,true,true);

        db.close();

        // Fill view fields with correct data
        boolean valuta = item.getValuta();
        boolean decimalen = item.getDecimalen();
        // Support.getFormat chooses a currency or decimal format from the item's flags.
        // Non-breaking spaces in the output become normal spaces and the ends are trimmed.
        tvNone.setText(Support.getFormat(valuta, decimalen).format(totalNone).replace("\u00A0", " ").trim());
        tvNoneS.setText(Support.getFormat(valuta, decimalen).format(totalNone).replace("\u00A0", " ").trim());
        tvChecked.setText(Support.getFormat(valuta, decimalen).format(totalChecked).replace("\u00A0", " ").trim());
        tvCheckedS.setText(Support.getFormat(valuta, decimalen).format(totalChecked).replace("\u00A0", " ").trim());
        tvUnchecked.setText(Support.getFormat(valuta, decimalen).format(totalUnchecked).replace("\u00A0", " ").trim());
        tvUncheckedS.setText(Support.getFormat(valuta, decimalen).format(totalUnchecked).replace("\u00A0", " ").trim());
        tvAll.setText(Support.getFormat(valuta, decimalen).format(totalAll).replace("\u00A0", " ").trim());
        tvAllS.setText(Support.getFormat(valuta, decimalen).format(totalAll).replace("\u00A0", " ").trim());

        // Example: groupValue 8196 (8192 + 4) gives excludeCheckedItems true,
        // excludeUncheckedItems false and isChecklist true.
        if ((groupValue & 8192) == 8192) {
            excludeCheckedItems = true;
        } else {
            excludeCheckedItems = false;
        }
        if ((groupValue & 16384) == 16384) {
            excludeUncheckedItems = true;
        } else {
            excludeUncheckedItems = false;
        }
        if ((groupValue & 4) == 4) {
            isChecklist = true;
        } else {
            isChecklist = false;
        }

        rbNone.setText(getString(R.string.jtd_0010));
        // Checklists and plain lists use different labels for the same two options.
        if (isChecklist) {
            rbChecked.setText(getString(R.string.jtd_0020));
            rbUnchecked.setText(getString(R.string.jtd_0030));
        } else {
            rbChecked.setText(getString(R.string.jtd_0025));
            rbUnchecked.setText(getString(R.string.jtd_0035));
        }
        rbAll.setText(getString(R.string.jtd_0040));

        // This call comes before the listener is attached, so preselecting a button here does not
        // run the listener.
        setSelectedTotal(excludeCheckedItems, excludeUncheckedItems);

        totalOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each case sets the exclude pair that setSelectedTotal maps back to this same
                // button. Its setChecked call there therefore hits a button that is already
                // checked.
                switch (checkedId) {
                    case R.id.rbdt_all: {
                        excludeCheckedItems = false;
                        excludeUncheckedItems = false;
                        setSelectedTotal(excludeCheckedItems, excludeUncheckedItems);
                        break;
                    }
                    case R.id.rbdt_checked: {
                        excludeCheckedItems = false;
                        excludeUncheckedItems = true;
                        setSelectedTotal(excludeCheckedItems, excludeUncheckedItems);
                        break;
                    }
                    case R.id.rbdt_unchecked: {
                        excludeCheckedItems = true;
                        excludeUncheckedItems = false;
                        setSelectedTotal(excludeCheckedItems, excludeUncheckedItems);
                        break;
                    }
                    case R.id.rbdt_none: {
                        excludeCheckedItems = true;
                        excludeUncheckedItems = true;
                        setSelectedTotal(excludeCheckedItems, excludeUncheckedItems);
                        break;
                    }
                }
            }
        });

        // Clicking anywhere in a row acts as a click on that row's radio button, which then fires
        // the group listener.
        flNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbNone.performClick();
            }
        });

        flChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbChecked.performClick();
            }
        });

        flUnchecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbUnchecked.performClick();
            }
        });

        flAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbAll.performClick();
            }
        });

        opslaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBase db = new DataBase(getActivity());
                db.open();
                // The group value is reread from the database here instead of reusing the copy
                // read in onCreateView.
                groupValue = db.getGroupValue(recordNumber);

                // The mask clears bits 8192 and 16384, so after the ORs below exactly the chosen
                // exclude bits are set.
                groupValue = groupValue & 0x79fff; // Exclude-bits op 0 zetten

                if (excludeCheckedItems) {
                    groupValue = groupValue | 8192;
                }
                if (excludeUncheckedItems) {
                    groupValue = groupValue | 16384;
                }

                db.updateGroup(recordNumber, groupValue);
                db.close();

                // update locals List
                try {
                    // This throws if position is outside mItemList2, for example at the default
                    // -1. The catch then shows a toast, and the dialog still highlights and
                    // closes.
                    DynamicListView.mItemList2.get(position).setTotal(newTotal);
                    // update view
                    MainActivity.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.algemeen_0100), Toast.LENGTH_SHORT).show();
                }

                // highlight note
                MainActivity.maakOranje(position);

                dismiss();
            }
        });
        return totalsView;
    }

    // Set total to show on the main-page, and update fields with checkmarks
    private void setSelectedTotal(boolean selectChecked, boolean selectUnchecked) {
        tvNone.setVisibility(View.VISIBLE);
        tvChecked.setVisibility(View.VISIBLE);
        tvUnchecked.setVisibility(View.VISIBLE);
        tvAll.setVisibility(View.VISIBLE);

        tvNoneS.setVisibility(View.GONE);
        tvCheckedS.setVisibility(View.GONE);
        tvUncheckedS.setVisibility(View.GONE);
        tvAllS.setVisibility(View.GONE);

        if (selectChecked) {
            if (selectUnchecked) {
                rbNone.setChecked(true);
                tvNoneS.setVisibility(View.VISIBLE);
                tvNone.setVisibility(View.GONE);
                newTotal = totalNone;
            } else {
                rbUnchecked.setChecked(true);
                tvUncheckedS.setVisibility(View.VISIBLE);
                tvUnchecked.setVisibility(View.GONE);
                newTotal = totalUnchecked;
            }
        } else {
            if (selectUnchecked) {
                rbChecked.setChecked(true);
                tvCheckedS.setVisibility(View.VISIBLE);
                tvChecked.setVisibility(View.GONE);
                newTotal = totalChecked;
            } else {
                rbAll.setChecked(true);
                tvAllS.setVisibility(View.VISIBLE);
                tvAll.setVisibility(View.GONE);
                newTotal = totalAll;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
