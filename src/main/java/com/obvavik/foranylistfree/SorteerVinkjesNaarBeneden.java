/*
 * Ranks items by strike flag before sort order, so an unstruck item with sort order 9 still
 * precedes a struck one with order 1.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerVinkjesNaarBeneden implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int strike1 = item1.getStrike() ? 1 : 0;
		int strike2 = item2.getStrike() ? 1 : 0;
		
		// Struck-through items go to the bottom
		if (strike1 != strike2)
			return strike1 - strike2;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
