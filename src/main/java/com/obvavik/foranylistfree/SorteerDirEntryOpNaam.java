/*
 * Orders directory entries so that directories come before other entries, then by name.
 */
package com.obvavik.foranylistfree;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SorteerDirEntryOpNaam implements Comparator<DirEntry>
{
	@Override
	public int compare(DirEntry dirEntry1, DirEntry dirEntry2)
	{
		int order1 = dirEntry1.getDir() ? 1 : 0;
		int order2 = dirEntry2.getDir() ? 1 : 0;
		
		// Directories first
		if (order1 != order2)
			return order2 - order1;
				
		Collator myCollator = Collator.getInstance(Locale.getDefault());		 		 

		// Tertiary strength makes case and accent differences count, so names that differ only in
		// case still get a fixed order.
		myCollator.setStrength(Collator.TERTIARY);

        return myCollator.compare(dirEntry1.getName(), dirEntry2.getName());				 		
	}
}
