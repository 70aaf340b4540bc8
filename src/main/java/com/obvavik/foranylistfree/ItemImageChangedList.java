package com.obvavik.foranylistfree;

/**
 * An item whose picture follows a contact's new picture (SupportContacts keeps a list of them).
 */
public class ItemImageChangedList {
}
