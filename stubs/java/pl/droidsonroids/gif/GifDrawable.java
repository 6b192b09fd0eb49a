/*
 * Replacement for android-gif-drawable's GifDrawable, whose decoding needs an Android native library
 * that this host can't load. Only the members the app calls; the decoding is done by Glide's
 * pure-Java gifdecoder.
 */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's GifDrawable, which is a Drawable that draws and animates itself, this class
 * extends nothing and only hands out frames when asked.
 */
public class GifDrawable {

    private final StandardGifDecoder mDecoder;
    private int mIndex = -1;
    private boolean mRecycled;

    public GifDrawable(String path) throws IOException {
        this(new FileInputStream(path));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(resolver.openInputStream(uri));
    }

    private GifDrawable(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        mDecoder = new StandardGifDecoder(new Provider());
        if (mDecoder.read(bytes.toByteArray()) != GifDecoder.STATUS_OK || mDecoder.getFrameCount() == 0) {
            throw new IOException("not a GIF");
        }
    }

    public int getNumberOfFrames() {
        return mDecoder.getFrameCount();
    }

    public int getFrameDuration(int index) {
        return mDecoder.getDelay(index);
    }

    /**
     * The picture of frame index, composed with the frames before it, as a new bitmap.
     */
    public Bitmap seekToFrameAndGet(int index) {
        if (index <= mIndex) {
            mDecoder.resetFrameIndex();
            mIndex = -1;
        }
        Bitmap frame = null;
        while (mIndex < index) {
            mDecoder.advance();
            mIndex++;
            frame = mDecoder.getNextFrame();
        }
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void recycle() {
        mDecoder.clear();
        mRecycled = true;
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    private static class Provider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
