package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/**
 * aantalDagenTotNuLocal reads the moment only through Calendar.getInstance(), and the clock cannot
 * be moved for it, so the time zone is moved instead: zones made so that this moment falls just
 * before or after local midnight, or just after midnight in summer time. The day number must be
 * the local date of a Calendar of the same moment, counted from 1 January 2015 (day 0).
 */
public class DayNumberTest extends AppTest
{
    private static final long MINUUT = 60000L, UUR = 60 * MINUUT, DAG = 24 * UUR;

    /** Raw offset at which the moment nu shows the given time of day. */
    private static int offset(long nu, long kloktijd)
    {
        long off = Math.floorMod(kloktijd - Math.floorMod(nu, DAG), DAG);
        return (int) (off >= 12 * UUR ? off - DAG : off);
    }

    private static int dagNummer(TimeZone zone)
    {
        TimeZone.setDefault(zone);
        int dag = ChangeItem.aantalDagenTotNuLocal();
        Calendar nu = Calendar.getInstance();
        LocalDate datum = LocalDate.of(nu.get(Calendar.YEAR), nu.get(Calendar.MONTH) + 1, nu.get(Calendar.DAY_OF_MONTH));
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2015, 1, 1), datum), dag);
        return dag;
    }

    @Test
    public void dayNumberFollowsTheLocalDateAcrossMidnightAndSummerTime()
    {
        long nu = System.currentTimeMillis();
        // "voor" is twenty minutes behind "na", so the moment shows 23:50 on the day before 00:10
        int naOffset = offset(nu, 10 * MINUUT);
        int voor = dagNummer(new SimpleTimeZone(naOffset - (int) (20 * MINUUT), "voor"));
        int na = dagNummer(new SimpleTimeZone(naOffset, "na"));
        assertEquals(voor + 1, na);

        // Summer time (+1 h) from yesterday to three days on: the clock shows 00:30, 23:30 in winter time
        int winter = offset(nu, 23 * UUR + 30 * MINUUT);
        Calendar dag = Calendar.getInstance(new SimpleTimeZone(winter, "winter"));
        dag.add(Calendar.DAY_OF_MONTH, -1);
        int beginMaand = dag.get(Calendar.MONTH), beginDag = dag.get(Calendar.DAY_OF_MONTH);
        dag.add(Calendar.DAY_OF_MONTH, 4);
        SimpleTimeZone zomer = new SimpleTimeZone(winter, "zomer", beginMaand, beginDag, 0, 0,
                dag.get(Calendar.MONTH), dag.get(Calendar.DAY_OF_MONTH), 0, 0);
        assertTrue(zomer.inDaylightTime(new Date(nu)));
        dagNummer(zomer);
    }
}
