/*
 * Orders items with groups before non-groups, and within each of these sets puts non-deleted items
 * before deleted ones. Non-deleted items go by ascending volgorde value, deleted items by
 * descending day value. Each branch sets i1 and i2 to 1 or 0, so i2 - i1 yields only -1, 0 or 1.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerItemOpGroep implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{		
		int i1 = item1.getGroup() ? 1 : 0, i2 = item2.getGroup() ? 1 : 0;
		
		if (item1.getGroup() && item2.getGroup())
		{
			i1 = (item1.getDeleted()) ? 0 : 1;
			i2 = (item2.getDeleted()) ? 0 : 1;
			
			if (i1 == 1 && i2 == 1)
			{
				if (item1.getVolgorde() < item2.getVolgorde())
				{
					i1 = 1; i2 = 0;
				}
				else if (item1.getVolgorde() > item2.getVolgorde())
				{
				    i1 = 0; i2 = 1;
				}
			}
			else if (i1 == 0 && i2 == 0)
			{
				// Example: item1 with days 5 and item2 with days 9 gives i1 0 and i2 1, so the
				// result is 1 and the larger day value sorts first.
				if (item1.getDays() < item2.getDays())
				{
					i1 = 0; i2 = 1;
				}
				else if (item1.getDays() > item2.getDays())
				{
				    i1 = 1; i2 = 0;
				}
			}
		}
		else if (!item1.getGroup() && !item2.getGroup())
		{
			i1 = (item1.getDeleted()) ? 0 : 1;
			i2 = (item2.getDeleted()) ? 0 : 1;
			
			if (i1 == 1 && i2 == 1)
			{
				if (item1.getVolgorde() < item2.getVolgorde())
				{
					i1 = 1; i2 = 0;
				}
				else if (item1.getVolgorde() > item2.getVolgorde())
				{
				    i1 = 0; i2 = 1;	
				}
			}
			else if (i1 == 0 && i2 == 0)
			{
				if (item1.getDays() < item2.getDays())
				{
					i1 = 0; i2 = 1;
				}
				else if (item1.getDays() > item2.getDays())
				{
				    i1 = 1; i2 = 0;
				}
			}
		}

		return i2 - i1;
	}
}
