package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerContactDataOpTelefoonnummer implements Comparator<ContactData>
{
	@Override
	public int compare(ContactData cd1, ContactData cd2)
	{					
		// Only the lowest bit of getOrder counts: odd-order entries sort before even-order ones.
		int order1 = ((cd1.getOrder() & 1) == 1) ? 1 : 0;
		int order2 = ((cd2.getOrder() & 1) == 1) ? 1 : 0;
		
		if (order1 != order2)
			return order2 - order1;

		// Primary entries first; when both have an odd order they are already equal here
		if (cd1.getPrimair())
			order1 = 1;
		
		if (cd2.getPrimair())
			order2 = 1;
		
		if (order1 != order2)
			return order2 - order1;
		
		// Remaining ties go by ascending label code.
		return (cd1.getLabelCode() - cd2.getLabelCode());
	}
}
