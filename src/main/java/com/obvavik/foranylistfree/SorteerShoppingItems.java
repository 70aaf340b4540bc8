/*
 * Orders items by ascending volgorde value, using explicit comparisons that return only -1, 0 or
 * 1.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerShoppingItems implements Comparator<Item>
{
	@Override
	public int compare(Item o1, Item o2)
	{
		return (o1.getVolgorde() < o2.getVolgorde()) ? -1 : ((o1.getVolgorde() > o2.getVolgorde()) ? 1 : 0);
	}
}
