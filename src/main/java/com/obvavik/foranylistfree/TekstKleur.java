/*
 * Plain holder for a text colour entry: a name, an int colour, a sort order and an HTML string,
 * with a getter and setter for each.
 */
package com.obvavik.foranylistfree;

public class TekstKleur {
    //private variables
    private String kName;
    private int kColor;
    private int kOrder;
    private String kHtml;

    //Empty constructor
    public TekstKleur(){
        // The no-argument form starts with empty strings and zero numbers, never null.
        kName = "";
        kColor = 0;
        kOrder = 0;
        kHtml = "";
    }
    //constructor
    public TekstKleur(String n, int c, int o, String h){
        this.kName = n;
        this.kColor = c;
        this.kOrder = o;
        this.kHtml = h;
    }
    //getting name
    public String getName(){
        return this.kName;
    }
    //setting name
    public void setName(String n){
        this.kName = n;
    }
    //getting color
    public int getColor(){
        return this.kColor;
    }
    //setting color
    public void setColor(int c){
        this.kColor = c;
    }
    public int getOrder(){
        return this.kOrder;
    }
    public void setOrder(int o){ this.kOrder = o;}

    //getting html
    public String getHtml(){
        return this.kHtml;
    }
    //setting html
    public void setHtml(String n){
        this.kHtml = n;
    }
}
