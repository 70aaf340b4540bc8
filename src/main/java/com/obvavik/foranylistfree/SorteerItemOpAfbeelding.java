/*
 * Orders items with a picture before those without, keeping ascending sort order within each of
 * the two sets.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpAfbeelding implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int picture1 = item1.getPicture() ? 1 : 0;
		int picture2 = item2.getPicture() ? 1 : 0;
		
		if (picture1 != picture2)
			return picture2 - picture1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
