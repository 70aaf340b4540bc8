/*
 * Orders items by ascending day, then ascending time; when both match, the higher sort order comes
 * first, reversing the usual tie order.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpDatumEnTijd implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		if (item1.getDays() == item2.getDays()) 
   		 {
   		   if (item1.getTime() == item2.getTime())
   		     return item2.getSortOrder() - item1.getSortOrder();
   		   else
   		     return item1.getTime() - item2.getTime();
   		 }
   		 else
   		   return item1.getDays() - item2.getDays();
	}
}
