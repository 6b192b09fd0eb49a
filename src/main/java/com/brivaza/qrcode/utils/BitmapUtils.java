package com.brivaza.qrcode.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and saving pictures. A path is a file path or a content:// string.
 */
public class BitmapUtils {

    private static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith("content://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new java.io.FileInputStream(path);
    }

    /**
     * The picture at full size, or null when it can't be read.
     */
    public static Bitmap getBitmap(Context context, String path) {
        InputStream stream = null;
        try {
            stream = open(context, path);
            // decodeStream yields null for data it can't decode, so null covers both unreadable
            // and undecodable pictures.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeIO(stream);
        }
    }

    /**
     * {width, height} of the picture, read without decoding it.
     */
    public static int[] getBitmapSize(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is parsed: decodeStream returns null and just
        // fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = open(context, path);
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeIO(stream);
        }
        // The array comes back even after an IOException, so the caller must check the numbers
        // before using them.
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap getBitmapForPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getAssetBitmap(Context context, String assetPath) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeIO(stream);
        }
    }

    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // Null and already recycled bitmaps are skipped, so passing an optional bitmap or the
            // same one twice is harmless.
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }

    /**
     * Writes the bitmap to the file, creating its folder; optionally recycles the bitmap and tells
     * the media scanner. Returns whether it was written.
     */
    public static boolean saveBitmap(Context context, String path, Bitmap bitmap, Bitmap.CompressFormat format,
                                     int quality, boolean recycle, boolean scan) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs isn't checked; if the folder still doesn't exist, opening the
        // stream throws and the method returns false.
        if (parent != null && !parent.exists()) parent.mkdirs();
        FileOutputStream out = null;
        boolean saved;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(format, quality, out);
        } catch (IOException e) {
            saved = false;
        } finally {
            IoUtils.closeIO(out);
        }
        // Recycling happens whether or not the write succeeded, so with recycle true the caller
        // must not use the bitmap afterwards.
        if (recycle) recycleBitmaps(bitmap);
        // The scan broadcast goes out only after a successful write.
        if (saved && scan) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return saved;
    }

    public static boolean saveBitmap(Context context, String path, Bitmap bitmap) {
        return saveBitmap(context, path, bitmap, Bitmap.CompressFormat.PNG, 100, false, true);
    }

    /**
     * Saves a PNG into the app's own storage (no media scan).
     */
    public static boolean saveBitmapToPrivate(Context context, String path, Bitmap bitmap) {
        return saveBitmap(context, path, bitmap, Bitmap.CompressFormat.PNG, 100, false, false);
    }

    /**
     * Saves the picture into the album (Pictures/brivaza) through the MediaStore and returns its
     * content:// address, or null when it failed.
     */
    public static String saveBitmapToAlbum(Context context, String fileName, String mimeType, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android Q; on older versions the column is left out
            // and the MediaStore places the file itself.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/brivaza");
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means no row was created, so there is nothing to undo.
        if (uri == null) return null;
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            // Any MIME type containing "jp", such as image/jpeg or image/jpg, gets JPEG; every
            // other type, such as image/png, gets PNG, both at quality 100. mimeType must not be
            // null.
            Bitmap.CompressFormat format = mimeType.contains("jp") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            if (out != null && bitmap.compress(format, 100, out)) return uri.toString();
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeIO(out);
        }
        // Reached on every failure after the insert, so no empty entry stays in the album.
        context.getContentResolver().delete(uri, null, null);
        return null;
    }
}
