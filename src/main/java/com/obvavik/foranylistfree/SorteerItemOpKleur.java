package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpKleur implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		// Equal colors keep ascending sort order; kleurSorteerTabel needs an entry for every color
		// compared.
		if (item1.getColor() == item2.getColor())
		{
			return item1.getSortOrder() - item2.getSortOrder();
		}
		else
		{							
			// Rank colors by their position in the color sort table
			return SortList.kleurSorteerTabel.get(item1.getColor()).intValue()
					- SortList.kleurSorteerTabel.get(item2.getColor()).intValue();
		}
	}
}
