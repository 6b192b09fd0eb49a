/*
 * Encodes one frame into its own in-memory GIF fragment on a pool thread. Before encoding, it
 * waits on the MultiThreadEncoder until the writer has caught up to within ten frames. It then
 * builds a GifFrameEncoder from the option, runs the frame through the processor and encodes the
 * resulting bitmap. It recycles the bitmap and releases the frame, and returns the bytes tagged
 * with the frame's order, so the writer can append them in sequence.
 */
package com.cs.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.cs.core.FrameProcessor;
import com.cs.core.GifFrame;
import com.cs.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

public class EncodeGifFrameCall implements Callable<GifFrameDataHolder> {

    static String TAG = "EncodeGifCall";
    GifFrame gifFrame;
    MultiThreadEncoder provider;
    GifEncodeOption option;
    int mOrder;
    FrameProcessor processor = FrameProcessor.DEFAULT;

    EncodeGifFrameCall(FrameProcessor processor, GifFrame fileFrame, int order, GifEncodeOption option, MultiThreadEncoder provider) {
        // A null processor or option falls back to the DEFAULT instances, so the later calls never
        // see null here.
        this.processor = processor == null ? FrameProcessor.DEFAULT : processor;
        this.provider = provider;
        this.gifFrame = fileFrame;
        this.mOrder = order;
        this.option = option == null ? GifEncodeOption.DEFAULT : option;
    }

    @Override
    public GifFrameDataHolder call() {
        try {
            Bitmap bitmap = null;
            Log.e(TAG, "等待编码-->" + mOrder);
            // Blocks while this order is more than ten ahead of the last frame the writer took; a
            // false result means the encoder was stopped.
            boolean isEncode = provider.waitDecode(mOrder);
            if (!isEncode) {
                Log.e(TAG, "等待编码结果： 这帧图片不允许编码--->" + mOrder);
                // A holder with no buffer makes flush write nothing and still report success.
                return new GifFrameDataHolder(null, mOrder);
            }
            Log.e(TAG, "等待编码结果：开始编码--->" + mOrder);
            GifFrameEncoder fgen = new GifFrameEncoder();
            fgen.setQuality(option.quality);
            // Example: a frame delay of 0 with option.gifDelay 100 gives 100, while a frame delay
            // of 40 gives 40.
            int delay = gifFrame.frameDelay() == 0 ? option.gifDelay : gifFrame.frameDelay();
            Log.d(TAG,"实际上的delay:" + delay);
            fgen.setDelay(delay);
            fgen.setRepeat(option.repeat);
            fgen.setPalSize(option.palSize);
            fgen.setNetsize(option.netsize);
            //first frame ?
            fgen.setFirstFrame(mOrder == 0);
            if (option.size != null) {
                fgen.setSize(option.size.getWidth(), option.size.getHeight());
            }

            Log.e(TAG, "开始编码第" + mOrder + "张");
            bitmap = this.processor.process(gifFrame).genBitmap();
            Log.e(TAG, "第" + mOrder + "张, bitmap=" + bitmap);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            fgen.start(bout);
            fgen.addFrame(bitmap);
            fgen.finish();
            provider.logCostTime(mOrder, bitmap);

            BitmapUtils.recycleBitmaps(bitmap);
            gifFrame.release();
            Log.e(TAG, "等待编码结果：编码完成--->" + mOrder);
            return new GifFrameDataHolder(bout, mOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; the writer receives null from this future and skips the
        // frame.
        return null;
    }
}
