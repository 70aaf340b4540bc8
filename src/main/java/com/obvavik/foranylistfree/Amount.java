package com.obvavik.foranylistfree;

/**
 * Quantity and price of a row of a calculation or shopping list.
 */
public class Amount {

    private double iHoeveelheid;
    private double iPrijs;

    public double getHoeveelheid() {
        return iHoeveelheid;
    }

    public void setHoeveelheid(double hoeveelheid) {
        this.iHoeveelheid = hoeveelheid;
    }

    public double getPrijs() {
        return iPrijs;
    }

    public void setPrijs(double prijs) {
        this.iPrijs = prijs;
    }
}
