/*
 * Holds a named range of list positions and serves as the row type for PeriodeArrayAdapter. A new
 * instance has an empty name and both positions at zero.
 */
package com.obvavik.foranylistfree;

public class Periode {

    private String iNaam;
    private int iBegindag;
    private int iEinddag;

    //Begin- en eindpositie van de periode
    private int iBeginpositie;
    private int iEindpositie;

    public Periode () {
        this.iNaam="";
        this.iBeginpositie = 0;
        this.iEindpositie = 0;
    }

    public String getNaam() {
        return iNaam;
    }

    public void setNaam(String newnaam) {
        this.iNaam = newnaam;
    }

    public int getBeginpositie() {
        return iBeginpositie;
    }

    /**
     * The given value is stored unchanged as the begin position, whatever the parameter is called.
     */
    public void setBeginpositie(int maxItems) {
        this.iBeginpositie = maxItems;
    }

    public int getEindpositie() {
        return iEindpositie;
    }

    public void setEindpositie(int minItems) {
        this.iEindpositie = minItems;
    }

}
