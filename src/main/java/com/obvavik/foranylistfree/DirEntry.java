/*
 * Plain holder for a named entry with a path, a directory flag, a size and a storage location
 * number. getDir and setDir use a boxed Boolean over a primitive field, so setDir(null) throws
 * NullPointerException on unboxing.
 */
package com.obvavik.foranylistfree;

public class DirEntry {
	private String iName = "";
	private String iPath = "";
	private boolean iDir = false;
	private long iSize = 0;
	private int iStoreLoc = 1;

	public String getName() {
		return iName;
	}
	public void setName(String value) {
		this.iName = value;
	}
	public String getPath() {
		return iPath;
	}
	public void setPath(String value) {
		this.iPath = value;
	}
	public Boolean getDir() {
		return iDir;
	}
	public void setDir(Boolean value) {
		this.iDir = value;
	}
	public long getSize() { 
		return iSize;
	}
	public void setSize(long value) { 
		this.iSize = value;
	}
	public int getStoreLoc() {
		return iStoreLoc;
	}
	public void setStoreLoc(int value) {
		this.iStoreLoc = value;
	}

}
