/*
 * Holds three int numbers with getters and setters; each starts at -1 until its setter assigns it.
 */
package com.obvavik.foranylistfree;

public class Prilo {

    /**
     * -1 is what each getter returns before its setter runs.
     */
    private  int iRecordnr = -1;
    private  int iItemnr = -1;
    private  int iPerlocnr = -1;


    public int getRecordnr() {
        return iRecordnr;
    }

    public  void setRecordnr(int iRecordnr) {
        this.iRecordnr = iRecordnr;
    }

    public int getItemnr() {
        return iItemnr;
    }

    public  void setItemnr(int iItemnr) {
        this.iItemnr = iItemnr;
    }

    public int getPerlocnr() {
        return iPerlocnr;
    }

    public  void setPerlocnr(int iPerlocnr) {
        this.iPerlocnr = iPerlocnr;
    }

}
