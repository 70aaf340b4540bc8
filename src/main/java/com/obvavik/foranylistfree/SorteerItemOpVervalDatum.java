/*
 * Orders items by ascending day and then ascending time, where a day value of zero means the item
 * has no expiry date.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpVervalDatum implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{
		// Items without an expiry date go last
		if (item1.getDays() == 0 || item2.getDays() == 0)
   	    {
   	      // Two zero-day items compare equal, so their time values are never consulted.
   	      if (item1.getDays() == item2.getDays())
   	        return 0;
   	      else if (item1.getDays() == 0)
   	        return 1;
   	      else
   	        return -1;
   	    }
   	    else
   	    {
   		  if (item1.getDays() == item2.getDays())
   		    return item1.getTime() - item2.getTime();
   		  else
   		    return item1.getDays() - item2.getDays();
   	    }
	}
}
