/*
 * Orders models by name using a collator for the default locale at tertiary strength, where case
 * differences count.
 */
package com.obvavik.foranylistfree;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SorteerModelOpNaam implements Comparator<Model>
{
	@Override
	public int compare(Model model1, Model model2)
	{
		Collator myCollator = Collator.getInstance(Locale.getDefault());		 		 

		myCollator.setStrength(Collator.TERTIARY);
		 		 
	    return myCollator.compare(model1.getName(), model2.getName());
	}
}
