/*
 * Puts struck-through items at the top, followed by the rest, each set in ascending sort order.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpDoorgehaald implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int strike1 = item1.getStrike() ? 1 : 0;
		int strike2 = item2.getStrike() ? 1 : 0;
		
		if (strike1 != strike2)
			return strike2 - strike1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
