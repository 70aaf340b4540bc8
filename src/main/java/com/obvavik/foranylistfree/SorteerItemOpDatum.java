package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpDatum implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{		
		// Newest first: the highest record number, the note made last, comes first.
		return item2.getRecordnr() - item1.getRecordnr();
	}
}
