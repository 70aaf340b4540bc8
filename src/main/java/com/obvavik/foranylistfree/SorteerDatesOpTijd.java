/*
 * Orders dates by ascending day value and, when the days match, by ascending alarm time.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerDatesOpTijd implements Comparator<Dates>
{
	@Override
	public int compare(Dates dates1, Dates dates2) 
	{
		if (dates1.getDays() == dates2.getDays())
			return dates1.getAlarmTime() - dates2.getAlarmTime();
		else
			return dates1.getDays() - dates2.getDays();
	}
}
