/*
 * Plain data holder for one list entry or group: a name, record and parent numbers, a colour,
 * selection, strike and deleted flags, counts, a quantity and a total, timing values, flags for
 * attached media, and an optional path and thumbnail bitmap. It has no behaviour beyond a
 * defaulting constructor, a field-by-field copy constructor and one getter and one setter for each
 * field. The default constructor sets the record and parent numbers to -2, the colour to black,
 * the quantity to 1 and both strings to empty. Every other field becomes false, zero or null.
 */
package com.obvavik.foranylistfree;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Item {
    private int iParent;
    private int iRecordnr;
    private boolean iToday;
    private String iName;
    private boolean iGroup;
    private int iColor;
    private boolean iSelected;
    private int iAantal;
    private int iAantalPerLoc;
    private int iPrilonr;
    private int iDays;
    private boolean iDeleted;
    private int iRepeat;
    private int iVolgorde;
    private boolean iStrike;
    /**
     * Stored as a double, so fractional amounts such as 0.5 fit. It starts at 1 rather than 0 and
     * is independent of the integer counts iAantal and iAantalPerLoc.
     */
    private double iQuantity;
    private int iTime;
    private int iSortOrder;
    private boolean iPicture;
    private boolean iDocument;
    private boolean iVideo;
    private boolean iAudio;
    private String iPath;
    /**
     * A decoded image kept in memory alongside iPath. It is null until set.
     */
    private Bitmap iThumbnail;
    private double iTotal;
    private boolean iRekenlijst;
    private boolean iValuta;
    private boolean iDecimalen;
    private boolean iSecured;
    private int iJaartal;
    private boolean iMessage;
    private boolean iPhone;


    /**
     * iAudio gets no assignment here and keeps Java's default of false, matching the other media
     * flags.
     */
    public Item() {
        iRecordnr = -2;
        iParent = -2;
        iToday = false;
        iGroup = false;
        iColor = Color.BLACK;
        iSelected = false;
        iName = "";
        iAantal = 0;
        iPrilonr= 0;
        iAantalPerLoc = 0;
        iDays = 0;
        iDeleted = false;
        iRepeat = 0;
        iVolgorde = 0;
        iStrike = false;
        iQuantity = 1;
        iTime = 0;
        iSortOrder = 0;
        iPicture = false;
        iDocument = false;
        iVideo = false;
        iPath = "";
        iThumbnail = null;
        iTotal = 0;
        iRekenlijst = false;
        iValuta = false;
        iDecimalen = false;
        iSecured = false;
        iJaartal = 0;
        iMessage = false;
        iPhone = false;
    }

    /**
     * Copies every field one by one. Primitives and strings end up independent, but the thumbnail
     * Bitmap is the same object as in the source, so changing or recycling it affects both items.
     * Any new field must also be added here, or the copy silently keeps that field's Java default
     * instead of the source's value.
     */
    public Item(Item item) {
        this.iName = item.iName;
        this.iRecordnr = item.iRecordnr;
        this.iParent = item.iParent;
        this.iToday = item.iToday;
        this.iGroup = item.iGroup;
        this.iColor = item.iColor;
        this.iSelected = item.iSelected;
        this.iAantal = item.iAantal;
        this.iPrilonr = item.iPrilonr;
        this.iAantalPerLoc = item.iAantalPerLoc;
        this.iDays = item.iDays;
        this.iDeleted = item.iDeleted;
        this.iRepeat = item.iRepeat;
        this.iVolgorde = item.iVolgorde;
        this.iStrike = item.iStrike;
        this.iQuantity = item.iQuantity;
        this.iTime = item.iTime;
        this.iSortOrder = item.iSortOrder;
        this.iPicture = item.iPicture;
        this.iDocument = item.iDocument;
        this.iVideo = item.iVideo;
        this.iAudio = item.iAudio;
        this.iPath = item.iPath;
        this.iThumbnail = item.iThumbnail;
        this.iTotal = item.iTotal;
        this.iRekenlijst = item.iRekenlijst;
        this.iValuta = item.iValuta;
        this.iDecimalen = item.iDecimalen;
        this.iSecured = item.iSecured;
        this.iJaartal = item.iJaartal;
        this.iMessage = item.iMessage;
        this.iPhone = item.iPhone;
    }
    public String getName() {
        return iName;
    }
    public void setName(String name) {
        iName = name;
    }
    public int getRecordnr() {
        return iRecordnr;
    }
    public void setRecordnr(int nr) {
        iRecordnr = nr;
    }
    /**
     * The parent number is only stored and returned. Nothing in this class checks that it refers
     * to an existing item.
     */
    public int getParent() {
        return iParent;
    }
    public void setParent(int parent) {
        iParent = parent;
    }
    public boolean getToday() {
        return iToday;
    }
    public void setToday(boolean today) {
        iToday = today;
    }
    public boolean getGroup() {
        return iGroup;
    }
    public void setGroup(boolean group) {
        iGroup = group;
    }
    /**
     * The colour is a packed ARGB int as used by android.graphics.Color, defaulting to
     * Color.BLACK.
     */
    public int getColor() {
        return iColor;
    }
    public int getRepeat() {
        return iRepeat;
    }
    public int getTime() {
        return iTime;
    }
    public int getVolgorde() {
        return iVolgorde;
    }
    public void setColor(int color) {
        iColor = color;
    }
    public boolean getSelected() {
        return iSelected;
    }
    public void setSelected(boolean selected) {
        iSelected = selected;
    }
    public int getAantal() {
        return iAantal;
    }
    public void setAantal(int aantal) {
        iAantal = aantal;
    }
    public int getPrilonr() { return iPrilonr; }
    public void setPrilonr(int prilonr) { iPrilonr = prilonr; }
    public int getAantalPerLoc() { return iAantalPerLoc; }
    public void setAantalPerLoc(int aantalperloc) { iAantalPerLoc = aantalperloc; }
    public int getDays() {
        return iDays;
    }
    public void setDays(int days) {
        iDays = days;
    }
    public boolean getDeleted() {
        return iDeleted;
    }
    public void setDeleted(boolean deleted) {
        iDeleted = deleted;
    }
    public void setRepeat(int repeat) {
        iRepeat = repeat;
    }
    public void setTime(int time) {
        iTime = time;
    }
    public void setVolgorde(int volgorde) {
        iVolgorde = volgorde;
    }
    public boolean getStrike() {
        return iStrike;
    }
    public void setStrike(boolean strike) {
        iStrike = strike;
    }
    public double getQuantity() {
        return iQuantity;
    }
    public void setQuantity(double quantity) {
        iQuantity = quantity;
    }
    public int getSortOrder() {
        return iSortOrder;
    }
    public void setSortOrder(int sortorder) {
        iSortOrder = sortorder;
    }
    public boolean getPicture() {
        return iPicture;
    }
    public void setPicture(boolean picture) {iPicture = picture;}
    public boolean getDocument() {
        return iDocument;
    }
    public void setDocument(boolean document) {iDocument = document;}
    public boolean getVideo() {
        return iVideo;
    }
    public void setVideo(boolean video) {iVideo = video;}
    public boolean getAudio() {
        return iAudio;
    }
    public void setAudio(boolean audio) {iAudio = audio;}
    /**
     * The path starts as the empty string rather than null. setPath, however, accepts any value,
     * including null.
     */
    public String getPath() {
        return iPath;
    }
    public void setPath(String path) {iPath = path;}
    /**
     * Returns the stored Bitmap itself, not a copy, so callers share it with this item and with
     * any item copied from it.
     */
    public Bitmap getThumbnail() {
        return iThumbnail;
    }
    /**
     * Passing null clears the cached image. Nothing here keeps it in step with iPath, so callers
     * must update both when the picture changes.
     */
    public void setThumbnail(Bitmap thumbnail) {iThumbnail = thumbnail;}
    public double getTotal() {
        return iTotal;
    }
    public void setTotal(double total) {iTotal = total;}
    public boolean getRekenlijst() {
        return iRekenlijst;
    }
    public void setRekenlijst(boolean rekenlijst) {iRekenlijst = rekenlijst;}
    public boolean getValuta() {
        return iValuta;
    }
    public void setValuta(boolean valuta) {iValuta = valuta;}
    public boolean getDecimalen() {
        return iDecimalen;
    }
    public void setDecimalen(boolean decimalen) {iDecimalen = decimalen;}
    public boolean getSecured() {
        return iSecured;
    }
    public void setSecured(boolean secured) {iSecured = secured;}
    public int getJaartal() {
        return iJaartal;
    }
    public void setJaartal(int jaartal) {iJaartal = jaartal;}
    public boolean getMessage() {
        return iMessage;
    }
    public void setMessage(boolean message) {iMessage = message;}
    public boolean getPhone() {
        return iPhone;
    }
    public void setPhone(boolean phone) {iPhone = phone;}
}
