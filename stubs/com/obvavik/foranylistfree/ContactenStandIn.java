package com.obvavik.foranylistfree;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It answers only the queries that MainActivity and SupportContacts make: a picked contact
 * (contacts/#: _id, display_name), its photo (contacts/#/photo: data15), and the rows of
 * data/phones, data/emails and data (contact_id, mimetype, data1, data2, display_name). It holds
 * only the contacts a test puts in with voegContactToe and voegGegevenToe.
 * Register it with Robolectric.setupContentProvider(ContactenStandIn.class, ContactsContract.AUTHORITY).
 */
public class ContactenStandIn extends ContentProvider
{
    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data15 BLOB)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, contacts.display_name FROM data JOIN contacts ON data.contact_id = contacts._id");
        return true;
    }

    /** A contact with its name and photo (null: none); returns its uri as a contacts app hands it back. */
    public Uri voegContactToe(String naam, byte[] foto)
    {
        ContentValues cv = new ContentValues();
        cv.put("display_name", naam);
        cv.put("data15", foto);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(db.insert("contacts", null, cv)));
    }

    /** One data row: a phone number, e-mail address or event (data1) of a type (data2). */
    public void voegGegevenToe(Uri contact, String mimetype, String gegeven, int type)
    {
        ContentValues cv = new ContentValues();
        cv.put("contact_id", Long.parseLong(contact.getLastPathSegment()));
        cv.put("mimetype", mimetype);
        cv.put("data1", gegeven);
        cv.put("data2", type);
        db.insert("data", null, cv);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String pad = uri.getPath();
        if (pad.matches("/contacts/\\d+")) {
            return db.query("contacts", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        if (pad.matches("/contacts/\\d+/photo")) {
            return db.query("contacts", projection, "_id = ? AND data15 IS NOT NULL", new String[]{uri.getPathSegments().get(1)}, null, null, null);
        }
        String soort = null;
        if (pad.equals("/data/phones")) soort = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        else if (pad.equals("/data/emails")) soort = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        else if (!pad.equals("/data")) return null;
        String waar = selection == null ? "1" : "(" + selection + ")";
        String[] argumenten = selectionArgs == null ? new String[0] : selectionArgs;
        if (soort != null) {
            waar += " AND mimetype = ?";
            String[] meer = new String[argumenten.length + 1];
            System.arraycopy(argumenten, 0, meer, 0, argumenten.length);
            meer[argumenten.length] = soort;
            argumenten = meer;
        }
        return db.query("view_data", projection, waar, argumenten, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
