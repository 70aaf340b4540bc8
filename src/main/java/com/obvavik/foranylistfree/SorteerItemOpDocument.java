/*
 * Places plain documents first, meaning items flagged as a document that are neither video nor
 * audio; all others follow, with ties broken by ascending sort order.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpDocument implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int document1 = (item1.getDocument() && !item1.getVideo() && !item1.getAudio()) ? 1 : 0;
		int document2 = (item2.getDocument() && !item2.getVideo() && !item2.getAudio()) ? 1 : 0;
		
		if (document1 != document2)
			return document2 - document1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
