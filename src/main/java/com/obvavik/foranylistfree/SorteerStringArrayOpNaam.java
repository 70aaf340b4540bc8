/*
 * Orders strings alphabetically while ignoring case, so "apple" and "Apple" compare equal.
 */
package com.obvavik.foranylistfree;

import java.util.Comparator;

public class SorteerStringArrayOpNaam implements Comparator<String>
{
	@Override
	public int compare(String s1, String s2)
	{
		return s1.compareToIgnoreCase(s2);
	}
}
