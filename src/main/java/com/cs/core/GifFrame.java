/*
 * Defines the frames that hand a Bitmap to the encoder, each carrying an index, a time and a
 * per-frame delay. BaseGifFrame holds these shared fields. FileFrame decodes its image from a file
 * path on the first request and caches it, while CacheFrame returns a bitmap it was given. The
 * encoding call fetches the bitmap with genBitmap and then calls release, which recycles that
 * bitmap.
 */
package com.cs.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface GifFrame {


    Bitmap genBitmap();

    void release();

    int frameIndex();

    Long frameTime();

    void setDelay(int delay);

    /**
     * A result of zero means no delay was set, and EncodeGifFrameCall then uses the option's
     * gifDelay instead.
     */
    int frameDelay();

    abstract class BaseGifFrame<T> implements GifFrame {
        protected T source;
        int frameIndex;
        long time;
        /**
         * Stays 0 unless setDelay is called, as the three-argument constructors of both subclasses
         * do not call it.
         */
        private int mFrameDelay;

        public BaseGifFrame(T source, int frameIndex, long time) {
            this.source = source;
            this.frameIndex = frameIndex;
            this.time = time;
        }

        @Override
        public int frameIndex() {
            return frameIndex;
        }

        @Override
        public Long frameTime() {
            return time;
        }

        @Override
        public int frameDelay() {
            return mFrameDelay;
        }

        @Override
        public void setDelay(int delay) {
            mFrameDelay = delay;
        }
    }

    class FileFrame extends BaseGifFrame<String> {
        private Bitmap mCacheBitmap;

        public FileFrame(String source, int frameIndex, long time) {
            super(source, frameIndex, time);
        }

        public FileFrame(String source, int frameIndex, long time, int delay) {
            super(source, frameIndex, time);
            setDelay(delay);
        }

        @Override
        public Bitmap genBitmap() {
            // The file is decoded at most once per success; if decoding throws or returns null,
            // the cache stays null and the next call tries again.
            if (mCacheBitmap == null) {
                try {
                    mCacheBitmap = BitmapFactory.decodeFile(source);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            return mCacheBitmap;
        }

        @Override
        public void release() {
            if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                mCacheBitmap.recycle();
            }
        }
    }

    class CacheFrame extends BaseGifFrame<Bitmap> {
        public CacheFrame(Bitmap source, int frameIndex, long time) {
            super(source, frameIndex, time);
        }

        public CacheFrame(Bitmap source, int frameIndex, long time, int delay) {
            super(source, frameIndex, time);
            setDelay(delay);
        }

        @Override
        public Bitmap genBitmap() {
            return source;
        }

        @Override
        public void release() {
            // Nulling the source after recycling means a later genBitmap returns null rather than
            // a recycled bitmap.
            if (source != null && !source.isRecycled()) {
                source.recycle();
                source = null;
            }
        }
    }
}
