/*
 * Plain holder for one date entry and its alarm time. Record and item numbers start at -1, and
 * days and alarm time start at 0; an alarm value below 500 counts as off.
 */
package com.obvavik.foranylistfree;

// class voor een datum en bijbehorend alarm tijdstip
public class Dates {
	private int iRecordnr = -1;
	private int iItemnr = -1;
	private int iDays = 0;
	private int iAlarmTime = 0;
	
	public int getRecordnr() {
		return iRecordnr;
	}
	public void setRecordnr(int value) {
		this.iRecordnr = value;
	}
	public int getItemnr() {
		return iItemnr;
	}
	public void setItemnr(int value) {
		this.iItemnr = value;
	}
	public int getDays() {
		return iDays;
	}
	public void setDays(int value) {
		this.iDays = value;
	}
	public int getAlarmTime() {
		return iAlarmTime;
	}
	public void setAlarmTime(int value) {
		this.iAlarmTime = value;
	}
}
