/*
 * Mutable pair of a string, stored by setName and read by getLetter, and an integer position,
 * starting as empty and zero.
 */
package com.obvavik.foranylistfree;

public class Letter {
    private int iPositie = 0;
    private String iLetter = "";

    public String getLetter() {
        return iLetter;
    }
    public void setName(String letter) {
        iLetter = letter;
    }
    public int getPositie() {
        return iPositie;
    }
    public void setPositie(int positie) {
        iPositie = positie;
    }
}
