/*
 * Orders items with audio ahead of items without, and by ascending sort order when both share
 * audio status.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpAudio implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int audio1 = item1.getAudio() ? 1 : 0;
		int audio2 = item2.getAudio() ? 1 : 0;
		
		if (audio1 != audio2)
			return audio2 - audio1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
