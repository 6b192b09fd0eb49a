/*
 * A Robolectric content provider that maps each content address straight back to a file path, so
 * the app under test can read files the tests hand it as gallery picks. install registers it under
 * AUTHORITY, and it must run before the app resolves an address. uri builds the address from a
 * file. query answers with a one-row cursor holding the URI path in the DATA column, and openFile
 * opens that path read-only. getType always reports a PNG, and the write methods change nothing.
 * answer wraps such an address and MIME type in a LocalMedia and passes it to the picture
 * selector's static result listener.
 */
package com.brivaza.qrcode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;

/**
 * The phone's gallery: serves pictures of a folder as content:// addresses with their file path.
 */
public class Gallery extends ContentProvider {
    static final String AUTHORITY = "gallery.test";

    public static void install() {
        Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
    }

    /**
     * The user picks this file in PictureSelector's gallery.
     */
    public static void answer(File file, String mimeType) {
        LocalMedia media = new LocalMedia();
        media.setPath(uri(file).toString());
        media.setMimeType(mimeType);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
    }

    public static Uri uri(File file) {
        return Uri.parse("content://" + AUTHORITY + file.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[]{uri.getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
