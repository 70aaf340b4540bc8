/*
 * Orders items by ascending time value alone, ignoring day and sort order.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpTijd implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{		
		return item1.getTime() - item2.getTime();
	}
}
