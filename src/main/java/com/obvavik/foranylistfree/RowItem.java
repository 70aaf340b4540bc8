package com.obvavik.foranylistfree;

/**
 * A row of the navigation drawer: title, icon and whether it is an option (false = header row).
 */
public class RowItem {

    private String iTitle;
    private int iIcon;
    private boolean iOptie;

    public RowItem(String title, int icon, boolean optie) {
        this.iTitle = title;
        this.iIcon = icon;
        this.iOptie = optie;
    }

    public String getTitle() {
        return iTitle;
    }

    public int getIcon() {
        return iIcon;
    }

    public boolean getOptie() {
        return iOptie;
    }
}
