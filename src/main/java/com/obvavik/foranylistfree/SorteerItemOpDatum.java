package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpDatum implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{		
		// Orders by ascending record number only; no date field is read.
		return item1.getRecordnr() - item2.getRecordnr();
	}
}
