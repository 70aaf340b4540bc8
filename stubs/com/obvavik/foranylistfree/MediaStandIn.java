package com.obvavik.foranylistfree;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the phone's media store (authority "media"), which Robolectric lacks. It answers
 * the query that MainActivity makes for an audio file chosen in a picker: the "_data" column (the
 * file's path) of content://media/external/audio/media/#. It holds only the files a test puts in
 * with voegAudioToe.
 * Register it with Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY).
 */
public class MediaStandIn extends ContentProvider
{
    private final ArrayList<String> paden = new ArrayList<>();

    @Override
    public boolean onCreate()
    {
        return true;
    }

    /** An audio file; returns its uri as the picker hands it back. */
    public Uri voegAudioToe(File bestand)
    {
        paden.add(bestand.getAbsolutePath());
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(paden.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id < 1 || id > paden.size()) return null;
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] rij = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (MediaStore.MediaColumns.DATA.equals(projection[i])) rij[i] = paden.get(id - 1);
            if (MediaStore.MediaColumns._ID.equals(projection[i])) rij[i] = id;
        }
        cursor.addRow(rij);
        return cursor;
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
