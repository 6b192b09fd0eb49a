/*
 * Adapts the library's listener-based MultiThreadEncoder to the Encoder interface. Callers add
 * frames and then call finishMake, and the outcome comes back through CallBack. Events that fire
 * while no callback is set are dropped.
 */
package com.brivaza.qrcode.features.template;

import android.util.Log;

import com.cs.core.GifFrame;
import com.cs.encoder.GifEncodeListener;
import com.cs.encoder.GifEncodeOption;
import com.cs.encoder.GifFactory;
import com.cs.encoder.MultiThreadEncoder;

import java.io.OutputStream;

/**
 * Wraps a MultiThreadEncoder that writes to the given stream, and forwards its progress and finish
 * (success or failure) events to a single CallBack.
 */
public class GifEncoder implements Encoder{

    private static final String TAG = "GifEncoder";
    /**
     * Created by GifFactory.encode in the constructor, bound to the stream and option passed
     * there.
     */
    private MultiThreadEncoder mEncode;
    private GifEncodeOption mGifEncodeOption;
    private CallBack mCallBack;

    public GifEncoder(GifEncodeOption GifEncodeOption, OutputStream outputStream) {
        this.mGifEncodeOption = GifEncodeOption;
        // The listener reads mCallBack each time an event fires, so a callback set after
        // construction still receives later events.
        mEncode = GifFactory.encode(outputStream, GifEncodeOption, new GifEncodeListener() {
            @Override
            public void onFrame(int current, int total) {
                Log.d(TAG, "onFrame() called with: index = [" + current + "], total = [" + total + "]");
                Log.d(TAG, "mCallBack:" + mCallBack);
                if (null != mCallBack) {
                    // Only the current index is passed on; total is only logged.
                    mCallBack.updateProgress(current);
                }
            }

            @Override
            public void onFinish(boolean success) {
                // Each onFinish maps to exactly one of success or fail; with no callback set, the
                // result is dropped.
                if (null != mCallBack) {
                    if (success) {
                        mCallBack.success();
                    } else {
                        mCallBack.fail();
                    }
                }
            }
        });
    }

    public void setCallBack(CallBack CallBack) {
        this.mCallBack = CallBack;
    }

    @Override
    public void addFrame(GifFrame frame) {
        mEncode.addFrame(frame);
    }

    @Override
    public void finishMake() {
        mEncode.finishMake();
    }

    public interface CallBack {
        void updateProgress(int current);

        void success();

        /**
         * The GIF could not be written.
         */
        void fail();
    }
}
