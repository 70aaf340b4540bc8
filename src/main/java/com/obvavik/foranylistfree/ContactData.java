/*
 * Plain mutable record for one detail line of a contact card: a phone number, e-mail address or
 * event, together with its label code, date, primary flag and message options. The no-argument
 * constructor sets every field to 0, an empty string or false. The copy constructor copies every
 * field one by one. ContactDataArrayAdapter reads and changes these objects through the getters
 * and setters while the user edits a row.
 */
package com.obvavik.foranylistfree;

public class ContactData {

        private int iRecordNr;      // Nummer van de kaart
        private int iPerLocNr;
        private int iDataType;      // datatype
        /**
         * The adapter's date picker stores this as yyyy-MM-dd. It also accepts a year-less --MM-dd
         * form when reading. Any part that fails to parse falls back to a default in the picker.
         */
        private String iDatum;      // Datum speciaal voor verjaardag/jubileum/communicatiedatum
        private String iData;       // de gegevens zelf

        /**
         * Index into the label list for the matching data type in EditContactData. The adapter
         * shows label 0 when the index is out of range, and wraps the index back to 0 when the
         * user cycles through labels.
         */
        private int iLabelCode;     // labelcode volgens ContactsLabels
        /**
         * The four flags are boxed Booleans, but they are only ever set to false or from a
         * primitive boolean. The primitive getters below therefore never unbox null for objects
         * built through these constructors and setters.
         */
        private Boolean iPrimair;   // label is dfault
        private Boolean iFromContacts;
        private int iEventNr;
        private Boolean iMobilePhone; // voor berichten
        private Boolean iMessages; // voor berichten
        private int iOrder;         // voor eigennamen
        private int iPictoCode;     // voor eigennamen

        public ContactData() {
            iRecordNr = 0;
            iPerLocNr = 0;
            iDataType = 0;
            iDatum = "";
            iData = "";

            iLabelCode = 0;
            iPrimair = false;
            iFromContacts = false;
            iEventNr = 0;
            iMobilePhone = false;
            iMessages = false;
            iOrder = 0;
            iPictoCode = 0;
        }

    /**
     * The copy shares the two String objects with the source. Java strings are immutable, so they
     * cannot change underneath either copy.
     */
    public ContactData(ContactData contactData) {
        iRecordNr = contactData.iRecordNr;
        iPerLocNr = contactData.iPerLocNr;
        iDataType = contactData.iDataType;
        iDatum = contactData.iDatum;
        iData = contactData.iData;

        iLabelCode = contactData.iLabelCode;
        iPrimair = contactData.iPrimair;
        iFromContacts = contactData.iFromContacts;
        iEventNr = contactData.iEventNr;
        iMobilePhone = contactData.iMobilePhone;
        iMessages = contactData.iMessages;
        iOrder = contactData.iOrder;
        iPictoCode = contactData.iPictoCode;
    }

    public int getRecordNr() {
            return iRecordNr;
        }

        public void setRecordNr(int nr) {
            this.iRecordNr = nr;
        }

        public int getPerLocNr() {
            return iPerLocNr;
        }

        public void setPerLocNr(int nr) {
            this.iPerLocNr = nr;
        }

        public int getDataType() {return iDataType;}

        public void setDataType(int dataType) {
            this.iDataType = dataType;
        }

        public String getDatum() {return iDatum;}

        public void setDatum(String datum) {
            this.iDatum = datum;
        }

        public String getData() {
            return iData;
        }

        public void setData(String data) {
            this.iData = data;
        }

        public int getLabelCode() {
            return iLabelCode;
        }

        public void setLabelCode(int labelnr) {
            this.iLabelCode = labelnr;
        }

        public boolean getPrimair() {
            return iPrimair;
        }

        public void setPrimair(boolean q) {
            this.iPrimair = q;
        }

        public boolean getFromContacts() {
            return iFromContacts;
        }

        public void setFromContacts(boolean fromContacts) {
            this.iFromContacts = fromContacts;
        }

        public int getEventNr() {
            return iEventNr;
        }

        public void setEventNr(int eventNr) {
            this.iEventNr = eventNr;
        }

        public boolean getMobilePhone() {
            return iMobilePhone;
        }

        public void setMobilePhone(boolean q) {
            this.iMobilePhone = q;
        }

        public boolean getMessages() {
            return iMessages;
        }

        public void setMessages(boolean messages) { this.iMessages = messages; }

        public int getOrder() { return iOrder; }

        public void setOrder(int order) {
            iOrder = order;
        }

        public int getPictoCode() { return iPictoCode; }

        public void setPictoCode(int pictoCode) {
            iPictoCode = pictoCode;
        }

    }
