/*
 * Orders groups by name with a collator for the default locale at tertiary strength, so case and
 * accents also decide order.
 */
package com.obvavik.foranylistfree;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SorteerGroepOpNaam implements Comparator<Groep>
{
	@Override
	public int compare(Groep groep1, Groep groep2)
	{					
		Collator myCollator = Collator.getInstance(Locale.getDefault());		 		 

		myCollator.setStrength(Collator.TERTIARY);

        return myCollator.compare(groep1.getName(), groep2.getName());	
	}
}
