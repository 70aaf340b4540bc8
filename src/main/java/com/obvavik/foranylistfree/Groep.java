/*
 * Plain data holder for one group: its name, record number, level, color, box text, strike and
 * subgroup flags, and group value, with getters and setters only.
 */
package com.obvavik.foranylistfree;

	public class Groep
	{
		private String iName;	// naam groep
		/**
		 * Stays -2, and the level stays -1, until set; the group value starts at 1.
		 */
		private int iRecordnr = -2;	// recordnummer van de groep
		private int iLevel = -1;	// level
		private int iColor;		// kleur bij groepen
		private String iBox;
		private boolean iStrike;	// doorstreept
		private boolean iSubGroups;	// subgroepen
		private int iGroepWaarde = 1;	// groepwaarde, default 1

		public String getName()
		{
			return iName;
		}
		public void setName(String name)
		{
			iName = name;
		}
		public int getRecordnr()
		{
			return iRecordnr;
		}
		public void setRecordnr(int i_Recordnr)
		{
			iRecordnr = i_Recordnr;
		}
		public int getLevel()
		{
			return iLevel;
		}
		public void setLevel(int i_Level)
		{
			iLevel = i_Level;
		}
		public int getColor()
		{
			return iColor;
		}
		public void setColor(int i_Color)
		{
			iColor = i_Color;
		}
		public String getBox()
		{
			return iBox;
		}
		public void setBox(String i_Box)
		{
			iBox = i_Box;
		}
		/**
		 * Returns the primitive boxed; setStrike and setSubGroups unbox their argument, so passing
		 * null throws NullPointerException.
		 */
		public Boolean getStrike()
		{
			return iStrike;
		}
		public void setStrike(Boolean i_Strike)
		{
			iStrike = i_Strike;
		}
		public Boolean getSubGroups()
		{
			return iSubGroups;
		}
		public void setSubGroups(Boolean i_SubGroups)
		{
			iSubGroups = i_SubGroups;
		}
		public int getGroepwaarde()
		{
			return iGroepWaarde;
		}
		public void setGroepwaarde(int i_GroepWaarde)
		{
			iGroepWaarde = i_GroepWaarde;
		}
	}
