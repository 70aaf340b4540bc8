/*
 * Counts an item as a file when it has a document or a picture; files come first, then ascending
 * sort order.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpBestand implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		int file1 = (item1.getDocument() || item1.getPicture()) ? 1 : 0;
		int file2 = (item2.getDocument() || item2.getPicture()) ? 1 : 0;
		
		if (file1 != file2)
			return file2 - file1;
		else
			return item1.getSortOrder() - item2.getSortOrder();
	}
}
