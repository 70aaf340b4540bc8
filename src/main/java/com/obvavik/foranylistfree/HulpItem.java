/*
 * Holds one help topic: its title, its text and whether the text is shown. The strings start empty
 * and every topic starts collapsed.
 */
package com.obvavik.foranylistfree;

@SuppressWarnings("unused")
public class HulpItem {
    private String iTitel = "";
    private String iTekst = "";
    private boolean iZichtbaar = false;

    public String getTitel() {
        return iTitel;
    }

    public void setTitel(String titel) {
        iTitel = titel;
    }

    public String getTekst() {
        return iTekst;
    }

    public void setTekst(String tekst) {
        iTekst = tekst;
    }

    public boolean getZichtbaar() {
        return iZichtbaar;
    }
    public void setZichtbaar(boolean waarde) {
        iZichtbaar = waarde;
    }
}
