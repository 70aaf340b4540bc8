/*
 * Orders contact data with primary entries first, then by ascending label code among entries of
 * equal primary status.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerContactdata implements Comparator<ContactData> 
{
	@Override
	public int compare(ContactData cd1, ContactData cd2)
	{					
		int order1 = cd1.getPrimair() ? 1 : 0;
		int order2 = cd2.getPrimair() ? 1 : 0;
		
		if (order1 != order2)
			return order2 - order1;
					
		return (cd1.getLabelCode() - cd2.getLabelCode());
	}
}
