/*
 * Runs on the encoder's single writer thread and drains the encoded frame buffers in submission
 * order into the output stream. After the queue is exhausted it appends the GIF trailer. It
 * reports success only if every buffer and the trailer were written. It then passes the stream to
 * IOUtils.close and logs the total time.
 */
package com.cs.encoder;

import android.util.Log;

import com.cs.utils.IOUtils;

import java.io.File;
import java.io.OutputStream;

public class GifEncodeTask implements Runnable {

    static String TAG = "GifEncodeTask";
    MultiThreadEncoder provider;

    public GifEncodeTask(MultiThreadEncoder provider, OutputStream saveFileStream) {
        this.provider = provider;
        this.saveFileStream = saveFileStream;
    }

    private OutputStream saveFileStream;

    @Override
    public void run() {
        Log.e(TAG, "任务启动");

        OutputStream out = null;
        try {
            out = getOutputStream();
            Log.e(TAG, "开始保存");
            boolean written = save(out);
            // The trailer is written once, after every frame buffer; a failed write fails the file.
            boolean ended = GifFrameEncoder.writeGifEnd(out);
            Log.e(TAG, "保存完成");
            // onEncodeFish notifies the listener and then stops the encoder, shutting down the
            // executor this task runs on.
            provider.onEncodeFish(written && ended);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during saving is reported as failure, and the finally block still
            // hands the stream to IOUtils.close.
            provider.onEncodeFish(false);
        } finally {
            IOUtils.close(out);
        }
        // Order -1 makes logCostTime log the whole run instead of a single frame.
        provider.logCostTime(-1, null);
    }

    private OutputStream getOutputStream() {
        return saveFileStream;
    }

    /**
     * Returns false when a frame buffer could not be written; the later frames are still taken.
     */
    private boolean save(OutputStream os) {
        boolean written = true;
        // hasNextFrame stays true while encoding is open even with an empty queue, so this loop
        // ends only after finishMake or stop.
        while (provider.hasNextFrame()) {
            Log.e(TAG, "开始保存帧=");
            // Blocks until the oldest submitted frame is encoded; it returns null when the
            // encoding call failed or the encoder stopped.
            GifFrameDataHolder holder = provider.getNextFrame();
            if (holder != null) {
                Log.e(TAG, "保存成功=" + holder.order);
                written &= holder.flush(os);
                provider.onFrameSave(holder);
            } else {
                Log.e(TAG, "空帧=");
            }
        }
        Log.e(TAG, "没有更多帧=" + provider.getDumpString());
        return written;
    }

}
