/*
 * Places items that are not struck through before struck-through ones, each set kept in ascending
 * sort order.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpNietDoorgehaald implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int strike1 = item1.getStrike() ? 1 : 0;
		int strike2 = item2.getStrike() ? 1 : 0;
		
		if (strike1 != strike2)
			return strike1 - strike2;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
