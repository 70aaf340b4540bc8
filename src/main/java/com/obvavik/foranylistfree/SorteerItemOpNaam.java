/*
 * Orders items by name with a default-locale collator at tertiary strength, so letter case and
 * accents also decide order.
 */
package com.obvavik.foranylistfree;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SorteerItemOpNaam implements Comparator<Item>
{
	@Override
	public int compare(Item item1, Item item2)
	{		

		Collator myCollator = Collator.getInstance(Locale.getDefault());		 		 

		myCollator.setStrength(Collator.TERTIARY);

        return myCollator.compare(item1.getName(), item2.getName());	
	}
}
