/*
 * Puts items with video ahead of those without, falling back to ascending sort order when both
 * match.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpVideo implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int video1 = item1.getVideo() ? 1 : 0;
		int video2 = item2.getVideo() ? 1 : 0;
		
		if (video1 != video2)
			return video2 - video1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
