/*
 * Orders items so that groups precede other items, with ascending sort order inside each of the
 * two sets.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemsOpGroepSortActivity implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{			
		int group1 = item1.getGroup() ? 1 : 0;
		int group2 = item2.getGroup() ? 1 : 0;
		
		if (group1 != group2)
			return group2 - group1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
