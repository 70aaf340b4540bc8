/*
 * Shows a month calendar as a 42-cell grid with a weekday header, a month-and-year title, and
 * buttons that step by a month or a year. The buttons and the title change currentDate and then
 * call updateCalendar. updateCalendar rebuilds the list of cell dates, installs a new
 * CalendarAdapter, scrolls to the selected day and relabels the header. The adapter styles each
 * cell from shared fields: the displayed month (cMonth/cYear), today (t*), the selection (s*) and
 * the optional circles flags. Callers receive day taps, month changes and resets through
 * EventHandler.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends LinearLayout {
    // number of cells in the calendar grid
    private static final int DAYS_COUNT = 42;

    // internal components
    private ImageView btnPrev, btnNext, btnFastBackwards, btnFastForwards;
    private LinearLayout header;
    private TextView day1, day2, day3, day4, day5, day6, day7, txtDate;
    private GridView grid;

    // seed dates for calendar
    private Calendar currentDate = Calendar.getInstance(); //huidige calender op basis van de huidige datum
    /**
     * Set by updateCalendar from currentDate; the adapter greys every cell whose month differs
     * from cMonth.
     */
    private int cMonth = 0; // current month of the calendar
    private int cYear = 0; // current year of the calendar
    /**
     * Single Calendar reused by getView to split each cell's Date into day, month and year.
     */
    private Calendar cellDate = Calendar.getInstance();

    // today dates for text color and current day color
    private Calendar todayDate = Calendar.getInstance();
    /**
     * Refreshed from the clock on every updateCalendar, so "today" follows the date change on the
     * next redraw.
     */
    private int tDay = 0; // today day of the calendar
    private int tMonth = 0; // today month of the calendar
    private int tYear = 0; // today year of the calendar

    // selected date
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * A zero day means no selection, because no cell's day of month is ever 0.
     */
    private int sDay = 0; // selected day of the calendar
    private int sMonth = 0; // selected month of the calendar
    private int sYear = 0; // selected year of the calendar

    /**
     * Per-cell flag list indexed by grid position: bit 8 red, 4 orange, 2 green. Null means no
     * markers. When set, getView reads every position up to 41.
     */
    private ArrayList<Integer> circles;
    /**
     * Scratch flag that getView resets for each cell.
     */
    boolean isSelectedDay;
    /**
     * Grid position of the selected day, kept in a field so the posted scroll Runnable can read it
     * after layout.
     */
    private int psd;

    // event handling
    private EventHandler eventHandler = null;

    /**
     * Default only; assignUiElements replaces it based on the tablet flag.
     */
    private int dayTextSize = 14;

    // internal stuff
    CalendarAdapter adapter;

    /**
     * Only this constructor skips initControl, so it inflates no layout and leaves the child view
     * fields null.
     */
    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate(int, ViewGroup) attaches the layout to this view. The lookups and handlers below
        // depend on that and must run after it.
        inflater.inflate(R.layout.control_calendar, this);

        assignUiElements();
        assignClickHandlers();

        updateCalendar();


    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        header = (LinearLayout) findViewById(R.id.calendar_header);
        this.day1 = (TextView) findViewById(R.id.calendar_day1);
        // setTextSize(float) is in sp, so the shared correction shifts every label by the same sp
        // amount.
        day1.setTextSize(MainActivity.textSizeCorrectie+15);
        this.day2 = (TextView) findViewById(R.id.calendar_day2);
        day2.setTextSize(MainActivity.textSizeCorrectie+15);
        this.day3 = (TextView) findViewById(R.id.calendar_day3);
        day3.setTextSize(MainActivity.textSizeCorrectie+15);
        this.day4 = (TextView) findViewById(R.id.calendar_day4);
        day4.setTextSize(MainActivity.textSizeCorrectie+15);
        this.day5 = (TextView) findViewById(R.id.calendar_day5);
        day5.setTextSize(MainActivity.textSizeCorrectie+15);
        this.day6 = (TextView) findViewById(R.id.calendar_day6);
        day6.setTextSize(MainActivity.textSizeCorrectie+15);
        this.day7 = (TextView) findViewById(R.id.calendar_day7);
        day7.setTextSize(MainActivity.textSizeCorrectie+15);
        this.btnPrev = (ImageView) findViewById(R.id.calendar_prev_button);
        this.btnNext = (ImageView) findViewById(R.id.calendar_next_button);
        this.txtDate = (TextView) findViewById(R.id.calendar_date_display);
        this.btnFastBackwards = (ImageView) findViewById(R.id.calendar_fast_backwards_button);
        this.btnFastForwards = (ImageView) findViewById(R.id.calendar_fast_forward);

        // voor kleursysteem en af-/omschakelen naar rtl
        if (MainActivity.rtl){
            // In RTL the arrow images are swapped so each button points in reading direction. The
            // listeners are unchanged, so btnNext still moves forward a month.
            Drawable dnext = getResources().getDrawable(R.drawable.next_icon);
            btnPrev.setImageDrawable(dnext);
            Drawable dprev = getResources().getDrawable(R.drawable.previous_icon);
            btnNext.setImageDrawable(dprev);
            Drawable dfastfor = getResources().getDrawable(R.drawable.fast_forward);
            btnFastBackwards.setImageDrawable(dfastfor);
            Drawable dfastback = getResources().getDrawable(R.drawable.fast_backward);
            btnFastForwards.setImageDrawable(dfastback);
        }

        btnFastBackwards.setColorFilter(Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]));
        btnFastForwards.setColorFilter(Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]));
        // Themes 1 and 6 get a pressed-colour header and fixed light weekday labels. Every other
        // theme instead dims the year buttons to half opacity.
        if (themeUtils.sTheme == 1 || themeUtils.sTheme == 6){
            header.setBackgroundColor(Color.parseColor(Constants.pressed[themeUtils.sTheme]));
            day1.setTextColor(Color.parseColor("#aae1e1e1"));
            day2.setTextColor(Color.parseColor("#aae1e1e1"));
            day3.setTextColor(Color.parseColor("#aae1e1e1"));
            day4.setTextColor(Color.parseColor("#aae1e1e1"));
            day5.setTextColor(Color.parseColor("#aae1e1e1"));
            day6.setTextColor(Color.parseColor("#aae1e1e1"));
            day7.setTextColor(Color.parseColor("#aae1e1e1"));
        }
        else {
            btnFastBackwards.setAlpha(0.5f);
            btnFastForwards.setAlpha(0.5f);
        }

        TextViewCompat.setAutoSizeTextTypeWithDefaults(txtDate, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Title text shrinks uniformly in 1 sp steps between the correction +12 and +17 sp, so
        // long month names fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtDate,MainActivity.textSizeCorrectie+12, MainActivity.textSizeCorrectie+17, 1, TypedValue.COMPLEX_UNIT_SP);

        grid = (GridView) findViewById(R.id.calendar_grid);

        // Tablets get cell numbers 2 sp larger than phones.
        if (MainActivity.isTablet){
            dayTextSize = MainActivity.textSizeCorrectie+16;
        }
        else {
            dayTextSize = MainActivity.textSizeCorrectie+14;
        }

    }

    private void assignClickHandlers() {
        // add one month and refresh UI
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNext.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // add clamps the day when it overflows, e.g. 31 Jan +1 month gives 28 or 29 Feb.
                // Only month and year matter for the grid.
                currentDate.add(Calendar.MONTH, 1);
                // The selection is dropped only when circle data is present; otherwise s* survive
                // and the day highlights again when its month returns.
                if (circles != null){
                    clearSelectedDay();
                }

                updateCalendar();
                // Must follow updateCalendar, because terugmelden reads position 20 from the newly
                // installed adapter.
                terugmelden();

            }
        });

        // subtract one month and refresh UI
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrev.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                currentDate.add(Calendar.MONTH, -1);
                if (circles != null){
                    clearSelectedDay();
                }
                updateCalendar();
                terugmelden();
            }
        });

        // add one year and refresh UI
        btnFastForwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFastForwards.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                currentDate.add(Calendar.YEAR, 1);
                if (circles != null){
                    clearSelectedDay();
                }
                updateCalendar();
                terugmelden();
            }
        });

        // subtract one year and refresh UI
        btnFastBackwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFastBackwards.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                currentDate.add(Calendar.YEAR, -1);
                if (circles != null){
                    clearSelectedDay();
                }
                updateCalendar();
                terugmelden();
            }
        });

        // reset al to current date and refresh UI
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDate.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Reset jumps to the current moment and reports onResetClick instead of
                // onMonthClick.
                currentDate = Calendar.getInstance();
                if (circles != null){
                    clearSelectedDay();
                }
                updateCalendar();
                if (eventHandler != null) {
                    eventHandler.onResetClick();
                }
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (eventHandler == null)
                    return;

                // The item is the cell's Date, which can belong to the previous or next month
                // shown in the grid.
                eventHandler.onDayClick((Date) parent.getItemAtPosition(position));
            }
        });
    }

    public void clearSelectedDay(){
        // referreert aan vorige geselecteerde dag
        this.sDay = 0;
        this.sMonth = 0;
        this.sYear = 0;
    }

    private void terugmelden(){
        // meldt de getoonde maand terug via een dag uit het midden van het raster
        if (eventHandler != null) {
            // The month starts at index m from 0 to 6, so position 20 is day 21-m, i.e. day 15 to
            // 21, always inside the displayed month.
            eventHandler.onMonthClick((Date) grid.getItemAtPosition(20));
        }
    }

    public void changeMonthAndYear(int month, int year, ArrayList<Integer> circles){

            // Setting day 15 first keeps a lenient Calendar from rolling over. On 31 Jan, setting
            // month February alone would resolve to early March.
            currentDate.set(Calendar.DAY_OF_MONTH, 15);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.YEAR, year);
            // The list is kept by reference and read on every later redraw, so it must describe
            // this month's 42 cells.
            this.circles = circles;
            updateCalendar(); // 0 = geen dag hoeft geselecteerd te worden
    }

    public void updateCalendar() {

        // 0 means no new selection; s* are left as they are.
        updateCalendar(0l);

    }

    public void updateCalendar(long timeInMillis) {

        // ga vandaag en geselecteerde dag ophalen
        Date mtodayDate = new Date();
        todayDate.setTime(mtodayDate);
        tDay = todayDate.get(Calendar.DAY_OF_MONTH);
        tMonth = todayDate.get(Calendar.MONTH);
        tYear = todayDate.get(Calendar.YEAR);

        // iff a geselecteerde datum meegegeven, deze datum highlighten
        if (timeInMillis > 0) {
            // A positive time both selects that day and moves the displayed month to it.
            selectedDate.setTimeInMillis(timeInMillis);
            sDay = selectedDate.get(Calendar.DAY_OF_MONTH);
            sMonth = selectedDate.get(Calendar.MONTH);
            sYear = selectedDate.get(Calendar.YEAR);
            currentDate = (Calendar) selectedDate.clone();
        }

        ArrayList<Date> cells = new ArrayList<Date>();
        // Clone so walking back to the grid start does not move currentDate.
        Calendar calendar = (Calendar) currentDate.clone();
        cMonth = calendar.get(Calendar.MONTH);
        cYear = calendar.get(Calendar.YEAR);
        // determine the cell for current month's beginning
        int firstDayOfWeek = calendar.getFirstDayOfWeek();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int monthBeginningCell = 0;
        // Steps back from the 1st to the locale's first weekday. In a Monday-first locale, a month
        // starting Wednesday takes 2 steps, so monthBeginningCell is 2.
        while (calendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            monthBeginningCell ++;
        }

        // fill cells (kalender)
        while (cells.size() < DAYS_COUNT)
        {
            // 42 consecutive days from the grid start, covering the tail of the previous month
            // through the head of the next.
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // ready gebouwde kalender in adapter
        CalendarAdapter anArrayAdapter = new CalendarAdapter(getContext(), cells);
        // A fresh adapter on every update; the old one and its recycled views are discarded.
        grid.setAdapter(anArrayAdapter);

        // Scroll only when the selection lies in the displayed month; cells of adjacent months are
        // never scrolled to.
        if (sMonth == cMonth && sYear == cYear){
            // wel een geselecteerde datum in de getoonde maand
            psd = sDay - 1 + monthBeginningCell;
            // Posted so it runs after layout, when first and last visible positions are known.
            // last - 7 also scrolls when the day sits in the last visible row.
            grid.post(new Runnable() {
                @Override
                public void run() {
                    int first = grid.getFirstVisiblePosition();
                    int last = grid.getLastVisiblePosition();
                        if (psd < first || psd > last - 7){ // alleen scrollen als de geselecteerde dag buiten het zichtbare deel valt
                        grid.setSelection(psd);
                    }
                }
            });
        }

        // en de datumtekst
        String datum = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentDate.getTime());
        // hoofdletter eerste letter
        datum = datum.substring(0, 1).toUpperCase(Locale.getDefault()) + datum.substring(1);
        // First letter upper-cased with the default locale, e.g. "januari 2024" becomes "Januari
        // 2024".
        txtDate.setText(datum);

        // Header order must match the grid, which also starts on firstDayOfWeek.
        setHeader(firstDayOfWeek);
    }

    public void setHeader(int firstDayOfWeek){
        // getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7), so the loop skips
        // index 0.
        String[] dagen = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        // hoofdletter eerste letter
        for (int od = 1; od < 8; od++)
        {
            dagen[od] = dagen[od].substring(0, 1).toUpperCase(Locale.getDefault()) + dagen[od].substring(1);
        }
        // weekdagnummers vanaf de eerste dag van de week
        int[] intdy = new int[7];
        // Wraps 7 to 1; a firstDayOfWeek of 2 (Monday) gives 2,3,4,5,6,7,1.
        intdy[0] =  firstDayOfWeek;
        for (int i = 1; i < 7; ++i) {
            if (intdy[i-1] == 7){
                intdy[i] = 1;
            }
            else {
                intdy[i] = intdy[i-1] + 1;
            }
        }

        day1.setText(dagen[intdy[0]]);
        day2.setText(dagen[intdy[1]]);
        day3.setText(dagen[intdy[2]]);
        day4.setText(dagen[intdy[3]]);
        day5.setText(dagen[intdy[4]]);
        day6.setText(dagen[intdy[5]]);
        day7.setText(dagen[intdy[6]]);

    }

    public void setEventHandler(EventHandler eventHandler) {
        // Replaces any previous handler; null turns off all callbacks.
        this.eventHandler = eventHandler;
    }

    /**
     * Update UI
     */
    private class CalendarAdapter extends ArrayAdapter<Date> {
        /**
         * Used by getView to inflate a cell when no recycled view is passed in.
         */
        private LayoutInflater inflater;
        /**
         * Same list as updateCalendar's cells, so a position indexes both this list and circles.
         */
        private ArrayList<Date> days;

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            Date date = days.get(position);
            cellDate.setTime(date);
            int day = cellDate.get(Calendar.DAY_OF_MONTH);
            int month = cellDate.get(Calendar.MONTH);
            int year = cellDate.get(Calendar.YEAR);

            isSelectedDay = false; // eerst false

            // Views are recycled, so the resets below clear colour, style and background left over
            // from an earlier cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.control_calendar_day, parent, false);
            }

            TextView t1 = (TextView) convertView;
            t1.setTextSize(dayTextSize);
            t1.setTypeface(null, Typeface.NORMAL);
            t1.setTextColor(MainActivity.defaultTextColor);
            // wis oude layout en wat er daaraan hangt
            convertView.setBackgroundResource(0);
            // is dit de geselecteerde dag?
            if (day == sDay && month == sMonth && year == sYear){
                // dag van selectie
                isSelectedDay = true;
            }

            // zijn het dagen buiten de maand (rest van voorgaand en volgende maand)?
            if ((month != cMonth)) {
                // Adjacent-month days get the pressed colour and no today or selection styling,
                // but can still get outline circles below.
                t1.setTextColor(MainActivity.pressedColor);
            }
            else {
                // Today is styled first; the selected branch below then overwrites its colour and
                // background.
                if (day == tDay && month == tMonth && year == tYear) {
                    if (isSelectedDay){
                        // dit is vandaag en geselecteerd
                        convertView.setBackgroundResource(R.drawable.selected_circle_background);
                        t1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        t1.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        // dit is vandaag en nog niet geselecteerd
                        t1.setTextColor(ContextCompat.getColor(getContext(), R.color.today));
                        if (circles == null){
                            convertView.setBackgroundResource(R.drawable.today_circle_background);
                        }
                        else {
                            convertView.setBackgroundResource(R.drawable.circle_background_blue);
                        }
                    }
                }

                // dit is geselecteerd
                if(isSelectedDay) {
                    t1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    t1.setTypeface(null, Typeface.BOLD);
                    if (circles == null){
                        convertView.setBackgroundResource(R.drawable.selected_circle_background);
                    }
                    else {
                        // Colours have priority red (8), orange (4), green (2); with none of these
                        // bits, grey.
                        if ((circles.get(position) & 8) == 8 ) {
                            convertView.setBackgroundResource(R.drawable.circle_background_red_solid);
                        }
                        else if ((circles.get(position) & 4) == 4) {
                            convertView.setBackgroundResource(R.drawable.circle_background_orange_solid);
                        }
                        else if ((circles.get(position) & 2) == 2) {
                            convertView.setBackgroundResource(R.drawable.circle_background_green_solid);
                        }
                        else {
                            convertView.setBackgroundResource(R.drawable.circle_background_grey_solid);
                        }
                    }
                }
            }
            // niet geselecteerd: alleen een cirkelrand
            if (circles != null && !isSelectedDay){
                // Outline only, with no grey fallback. When a bit is set, this replaces the today
                // background set above.
                if ((circles.get(position) & 8) == 8 ) {
                    convertView.setBackgroundResource(R.drawable.circle_background_red);
                }
                else if ((circles.get(position) & 4) == 4) {
                    convertView.setBackgroundResource(R.drawable.circle_background_orange);
                }
                else if ((circles.get(position) & 2) == 2) {
                    convertView.setBackgroundResource(R.drawable.circle_background_green);
                }
            }

            // set text
            t1.setText(String.valueOf(day));

            return convertView;
        }

        public CalendarAdapter(Context context, ArrayList<Date> days) {
            // The superclass gets the layout id, but getView inflates cells itself.
            super(context, R.layout.control_calendar_day, days);
            this.days = days;
            inflater = LayoutInflater.from(context);
        }
    }

    /**
     * Assign event handler to be passed needed events
     */
    public interface EventHandler {
        /**
         * Receives the tapped cell's date.
         */
        void onDayClick(Date date);
        /**
         * Receives a date inside the newly shown month after a month or year step.
         */
        void onMonthClick(Date date);
        /**
         * Called after the title tap has reset the view to today.
         */
        void onResetClick();
    }
}
