/*
 * Orders items by descending total, comparing totals rounded to hundredths, so 2.004 and 2.001
 * tie.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpWaarde implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{		
		return (int) (Math.round(item2.getTotal() * 100.0) - Math.round(item1.getTotal() * 100.0));
	}
}
