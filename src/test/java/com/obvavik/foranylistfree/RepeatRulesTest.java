package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The repeat rules that the nightly pass, a swipe in Today and the scheduled list rest on. Each
 * rule gives the first date of the item's series after the reference day. Expected dates come from
 * java.util.Calendar in a zone with summer time; day d is the local date 1 January 2015 + d.
 */
public class RepeatRulesTest extends AppTest
{
    private final Locale locale = Locale.getDefault();

    @Before
    public void zomertijd()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
    }

    @After
    public void herstel()
    {
        Locale.setDefault(locale);
    }

    /** Day number of a date as KiesDatum counts it: local noon of the date minus local midnight of 1 January 2015. */
    private static int dag(int jaar, int maand, int dag)
    {
        Calendar nul = Calendar.getInstance();
        nul.clear();
        nul.set(2015, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(jaar, maand - 1, dag, 12, 0, 0);
        return (int) ((c.getTimeInMillis() - nul.getTimeInMillis()) / 86400000L);
    }

    private static int dag(Calendar c)
    {
        return dag(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** The date of a day number as the callers make it (KiesDatum, MainActivity). */
    private static Calendar datum(int d)
    {
        long t = d * 86400000L + 1420066800000L + 43200000L;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t - TimeZone.getDefault().getOffset(t));
        return c;
    }

    /** The n-th (-1: last) weekday of a month (1..12). */
    private static int weekdagInMaand(int jaar, int maand, int weekdag, int n)
    {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, jaar);
        c.set(Calendar.MONTH, maand - 1);
        c.set(Calendar.DAY_OF_WEEK, weekdag);
        c.set(Calendar.DAY_OF_WEEK_IN_MONTH, n);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return dag(c);
    }

    /** First date anker + k*stap (k >= 1, each step counted from the anchor) after ref. */
    private static int eerste(int anker, int veld, int stap, int ref)
    {
        for (int k = 1; ; k++) {
            Calendar c = datum(anker);
            c.add(veld, k * stap);
            if (dag(c) > ref) return dag(c);
        }
    }

    @Test
    public void dailyWorkdayAndWeeklyRules()
    {
        int oudjaar = dag(2023, 12, 31);
        assertEquals(dag(2024, 1, 1), Support.getItemdagenCase1(dag(2023, 12, 20), oudjaar));
        assertEquals(dag(2024, 1, 5), Support.getItemdagenCase1(dag(2024, 1, 5), oudjaar));

        // the first working day after Friday 31 May 2024 (and after Saturday 30 December 2023)
        for (int ref : new int[]{dag(2024, 5, 31), dag(2023, 12, 30)}) {
            Calendar c = datum(ref);
            do {
                c.add(Calendar.DAY_OF_MONTH, 1);
            } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            assertEquals(dag(c), Support.getItemdagenCase3(ref - 3, ref));
        }

        int dinsdag = dag(2023, 12, 19);
        assertEquals(eerste(dinsdag, Calendar.WEEK_OF_YEAR, 1, oudjaar), Support.getItemdagenCase4(dinsdag, oudjaar));
        assertEquals(dinsdag + 7, Support.getItemdagenCase4(dinsdag, dinsdag));
    }

    @Test
    public void monthlyRulesAcrossTheYearsEnd()
    {
        // 14 November 2023 is the 2nd Tuesday, 24 November the last Friday of the month
        int tweedeDinsdag = dag(2023, 11, 14), laatsteVrijdag = dag(2023, 11, 24), vijftiende = dag(2023, 11, 15);
        int t7 = tweedeDinsdag, t8 = dag(2023, 11, 30), t9 = vijftiende, t15 = laatsteVrijdag, t16 = dag(2023, 11, 1);
        for (int i = 1; i <= 14; i++) {
            int jaar = 2023 + (10 + i) / 12, maand = (10 + i) % 12 + 1;
            Calendar eerste = datum(dag(jaar, maand, 1));
            int laatste = dag(jaar, maand, eerste.getActualMaximum(Calendar.DAY_OF_MONTH));
            t7 = Support.getItemdagenCase7(t7, t7);
            t8 = Support.getItemdagenCase8(t8, t8);
            t9 = Support.getItemdagenCase9(t9, t9);
            t15 = Support.getItemdagenCase15(t15, t15);
            t16 = Support.getItemdagenCase16(t16, t16);
            assertEquals(weekdagInMaand(jaar, maand, Calendar.TUESDAY, 2), t7);
            assertEquals(laatste, t8);
            assertEquals(dag(jaar, maand, 15), t9);
            assertEquals(weekdagInMaand(jaar, maand, Calendar.FRIDAY, -1), t15);
            assertEquals(dag(jaar, maand, 1), t16);
        }
        // the scheduled list asks case 8 for the last day of the month that starts on its 1st
        assertEquals(dag(2024, 2, 29), Support.getItemdagenCase8(dag(2024, 2, 1), dag(2024, 2, 1)));
        // the nightly pass: an overdue item jumps to the first date after yesterday
        assertEquals(weekdagInMaand(2024, 1, Calendar.TUESDAY, 2), Support.getItemdagenCase7(tweedeDinsdag, dag(2023, 12, 31)));
        assertEquals(dag(2024, 1, 15), Support.getItemdagenCase9(vijftiende, dag(2024, 1, 14)));
        // an item dated after the reference stays where it is
        assertEquals(dag(2024, 1, 15), Support.getItemdagenCase16(dag(2024, 1, 15), dag(2024, 1, 14)));
    }

    @Test
    public void yearlyRules()
    {
        // 10 March 2023; 14 May 2023 is the 2nd Sunday, 29 May 2023 the last Monday of May
        int t13 = dag(2023, 3, 10), t14 = dag(2023, 5, 14), t17 = dag(2023, 5, 29);
        for (int jaar = 2024; jaar <= 2026; jaar++) {
            t13 = Support.getItemdagenCase13(t13, t13);
            t14 = Support.getItemdagenCase14(t14, t14);
            t17 = Support.getItemdagenCase17(t17, t17);
            assertEquals(dag(jaar, 3, 10), t13);
            assertEquals(weekdagInMaand(jaar, 5, Calendar.SUNDAY, 2), t14);
            assertEquals(weekdagInMaand(jaar, 5, Calendar.MONDAY, -1), t17);
        }
        int ref = dag(2024, 12, 31);
        assertEquals(dag(2025, 3, 10), Support.getItemdagenCase13(dag(2023, 3, 10), ref));
        assertEquals(weekdagInMaand(2025, 5, Calendar.SUNDAY, 2), Support.getItemdagenCase14(dag(2023, 5, 14), ref));
        assertEquals(weekdagInMaand(2025, 5, Calendar.MONDAY, -1), Support.getItemdagenCase17(dag(2023, 5, 29), ref));
    }

    @Test
    public void everyNDaysWeeksMonthsAndYears()
    {
        int ref = dag(2024, 1, 5), item = dag(2023, 12, 28);
        // 103: every 5 days, 200: every 2 weeks; the Speedy forms get N already decoded
        assertEquals(eerste(item, Calendar.DAY_OF_MONTH, 5, ref), Support.getItemdagenCaseAantalDagen(103, item, ref));
        assertEquals(eerste(item, Calendar.DAY_OF_MONTH, 5, ref), Support.getItemdagenCaseAantalDagenSpeedy(103 - 98, item, ref));
        assertEquals(eerste(item, Calendar.WEEK_OF_YEAR, 2, ref), Support.getItemdagenCaseAantalWeken(200, item, ref));
        assertEquals(eerste(item, Calendar.WEEK_OF_YEAR, 2, ref), Support.getItemdagenCaseAantalWekenSpeedy(200 - 198, item, ref));
        assertEquals(item + 5, Support.getItemdagenCaseAantalDagenSpeedy(5, item, item));

        // 260: every 2 months from 31 October (31 December, then 29 February); 290: every 2 years
        int oktober = dag(2023, 10, 31);
        assertEquals(eerste(oktober, Calendar.MONTH, 2, ref), Support.getItemdagenCaseAantalMaanden(260, oktober, ref));
        assertEquals(dag(2024, 2, 29), Support.getItemdagenCaseAantalMaanden(260, oktober, ref));
        int schrikkeldag = dag(2016, 2, 29);
        assertEquals(eerste(schrikkeldag, Calendar.YEAR, 2, ref), Support.getItemdagenCaseAantalJaren(290, schrikkeldag, ref));
        assertEquals(ref + 3, Support.getItemdagenCaseAantalMaanden(260, ref + 3, ref));
    }

    @Test
    public void chosenWeekdaysAndTheScheduledListsSkipList()
    {
        int[] bit = {0, 1, 64, 32, 16, 8, 4, 2};
        int masker = bit[Calendar.MONDAY] + bit[Calendar.WEDNESDAY];
        ArrayList<Integer> overslaan = new ArrayList<>();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            if ((masker & bit[d]) != bit[d]) overslaan.add(d);
        }
        // Wednesday 31 January 2024 and Wednesday 27 December 2023 (across the year's end)
        for (int ref : new int[]{dag(2024, 1, 31), dag(2023, 12, 27)}) {
            Calendar c = datum(ref);
            do {
                c.add(Calendar.DAY_OF_MONTH, 1);
            } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY);
            assertEquals(dag(c), Support.getItemdagenCaseDagenVanDeWeek(300 + masker, ref - 2, ref));
            assertEquals(dag(c), Support.getItemdagenCaseDagenVanDeWeekSpeedy(overslaan, ref, ref));
        }
        // legacy 3 is read as 424: Monday to Friday
        int vrijdag = dag(2024, 5, 31);
        assertEquals(Support.getItemdagenCase3(vrijdag, vrijdag), Support.getItemdagenCaseDagenVanDeWeek(424, vrijdag, vrijdag));
    }

    @Test
    public void lastDayOfTheMonthAndTheWeekStartOfACalendarRule()
    {
        assertEquals(dag(2024, 2, 29), Support.laatsteDagDezeMaand(dag(2024, 2, 10)));
        assertEquals(dag(2023, 12, 31), Support.laatsteDagDezeMaand(dag(2023, 12, 31)));
        assertEquals(dag(2024, 3, 31), Support.laatsteDagDezeMaand(dag(2024, 3, 31)));

        Locale.setDefault(Locale.US);
        assertEquals("WKST=SU", Support.getWeekStart());
        Locale.setDefault(Locale.GERMANY);
        assertEquals("WKST=MO", Support.getWeekStart());
    }

    @Test
    public void ownDatesFromTodayInDateAndTimeOrder()
    {
        guideDone();
        launch();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        DataBase db = db();
        int item = (int) db.createEntry("Dentist", 10000, 0, Color.BLACK, 0, true, false, 0, 20);
        int ander = (int) db.createEntry("Gym", 10000, 0, Color.BLACK, 0, true, false, 0, 20);
        db.createEntryPriloDate(item, vandaag + 5, 600500);
        db.createEntryPriloDate(item, vandaag - 1, 600500);
        db.createEntryPriloDate(item, vandaag + 2, 900500);
        db.createEntryPriloDate(item, vandaag + 2, 480500);
        db.createEntryPriloDate(item, vandaag, 0);
        db.createEntryPriloDate(ander, vandaag - 3, 0);
        db.close();

        StringBuilder datums = new StringBuilder();
        for (Dates d : Support.nietVerlopenPriloDates(app(), item)) {
            datums.append(d.getDays() - vandaag).append('@').append(d.getAlarmTime()).append(' ');
        }
        assertEquals("0@0 2@480500 2@900500 5@600500 ", datums.toString());
        assertEquals(0, Support.nietVerlopenPriloDates(app(), ander).size());
    }
}
