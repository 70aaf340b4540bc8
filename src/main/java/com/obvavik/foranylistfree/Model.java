package com.obvavik.foranylistfree;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A row of a selection list: a name with its tick. Colour, picture path, thumbnail and strike are
 * what the per-location and file lists show beside it.
 */
public class Model {

    private String iName;
    private boolean iSelected;
    private int iColor;
    private String iPicturePath;
    private Bitmap iThumbnail;
    private boolean iStrike;

    public Model(String name) {
        this.iName = name;
        this.iSelected = false;
        this.iColor = Color.BLACK;
        this.iPicturePath = "";
    }

    public String getName() {
        return iName;
    }

    public boolean isSelected() {
        return iSelected;
    }

    public void setSelected(boolean selected) {
        this.iSelected = selected;
    }

    public int getColor() {
        return iColor;
    }

    public void setColor(int color) {
        this.iColor = color;
    }

    public String getPicturePath() {
        return iPicturePath;
    }

    public void setPicturePath(String picturePath) {
        this.iPicturePath = picturePath;
    }

    public Bitmap getThumbnail() {
        return iThumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.iThumbnail = thumbnail;
    }

    public boolean getStrike() {
        return iStrike;
    }

    public void setStrike(boolean strike) {
        this.iStrike = strike;
    }
}
