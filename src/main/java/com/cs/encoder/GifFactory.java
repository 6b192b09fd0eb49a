/*
 * Holds a lazily created singleton whose pool of three threads is shared by every encoder it
 * starts. Each encode call builds a new MultiThreadEncoder on that pool and starts its writer at
 * once. The returned encoder is ready for addFrame.
 */
package com.cs.encoder;

import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifFactory {

    static GifFactory maker;
    private OnGifMakerListener mOnGifMakerListener;
    private ExecutorService mExecutor;


    private GifFactory() {
        mExecutor = Executors.newScheduledThreadPool(3);
    }

    public GifFactory setMakeListener(OnGifMakerListener l) {
        this.mOnGifMakerListener = l;
        return this;
    }

    public static synchronized MultiThreadEncoder encode(OutputStream out, GifEncodeOption option,
                                                         GifEncodeListener listener) {
        // The class lock on encode keeps two first callers from creating two factories and two
        // pools.
        if (maker == null) {
            maker = new GifFactory();
        }
        MultiThreadEncoder provider = new MultiThreadEncoder(maker.mExecutor, option);
        provider.start(out, listener);
        return provider;
    }

    /**
     * Shuts down the shared pool and clears the singleton, so the next encode call creates a fresh
     * factory and pool.
     */
    public void destory() {
        maker = null;
        mExecutor.shutdown();
    }

    public interface OnGifMakerListener {
        void onMakeGifSucceed(String imagePath);
    }
}
