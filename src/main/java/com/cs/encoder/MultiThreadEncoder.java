/*
 * Coordinates parallel frame encoding with one writer thread. addFrame submits an
 * EncodeGifFrameCall per frame to the shared executor, or holds frames back in reverse mode, and
 * queues its future in submission order. The writer started by start polls that queue, blocks on
 * each future and writes the results in order. Each write updates processIndex and signals a
 * condition that throttles encoders to ten frames ahead. The call order is start, then addFrame,
 * then finishMake, after which the writer drains the queue and finishes. The object monitor guards
 * the queue and its flags, while the ReentrantLock condition serves only the throttle.
 */
package com.cs.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.cs.core.FrameProcessor;
import com.cs.core.GifFrame;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MultiThreadEncoder {

    static String TAG = "GifProvider";
    ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    ExecutorService mExecutor;
    GifEncodeOption option;
    FrameProcessor processor;

    public MultiThreadEncoder(ExecutorService executor, GifEncodeOption option) {
        this.option = option;
        this.mExecutor = executor;
    }
    public MultiThreadEncoder(ExecutorService executor, GifEncodeOption option, FrameProcessor processor) {
        this.option = option;
        this.mExecutor = executor;
        this.processor=processor;
    }

    GifEncodeListener listener;
    boolean started = false;
    boolean isFinished = false;
    /**
     * Order of the frame the writer most recently took; encoders compare their order against it.
     */
    private int processIndex = 0;
    /**
     * The next order to assign; it is reset to 0 by start.
     */
    int index = 0;
    /**
     * Kept in submission order, so output follows frame order however the pool threads finish.
     */
    LinkedList<Future<GifFrameDataHolder>> futures = new LinkedList<>();
    ArrayList<GifFrame> reverseFrames = new ArrayList<>();

    GifFrameDataHolder getNextFrame(){
        Future<GifFrameDataHolder> future = nextFuture();
        if(future == null){
            return null;
        }
        // A failed or cancelled future leaves this null; the writer skips it but still signals
        // waiting encoders below.
        GifFrameDataHolder gifFrameData = null;
        try {
            gifFrameData = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestData(gifFrameData);
        return gifFrameData;
    }
    private Future<GifFrameDataHolder> nextFuture(){
        while(started) {
            synchronized (this) {
                Future<GifFrameDataHolder> future = futures.pollFirst();
                if (future != null) {
                    return future;
                }
                if(isFinished){
                    return null;
                }
                try {
                    // wait releases the monitor so addFrame, finishMake or stop can notify; the
                    // two-second timeout makes the loop recheck started even without a notify.
                    wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    synchronized boolean hasNextFrame() {
        if(!started){
            return false;
        }
        if(isFinished){
            // After finishing, the writer continues only while queued futures remain.
            return futures.size() > 0;
        }
        return true;
    }

    public String getDumpString(){
        String str = "started=" + started;
        str += ",isFinished=" + isFinished;
        str += ",taskSize=" + futures.size();

        str += ",";
        return str;
    }

    private void requestData(GifFrameDataHolder dataHolder) {
        if(dataHolder != null){
            // A null holder leaves processIndex unchanged, so the throttle window does not advance
            // for a skipped frame.
            this.processIndex = dataHolder.getOrder();
        }
        lock.lock();
        condition.signalAll();
        lock.unlock();
    }


    boolean waitDecode(int order) {
        // Example: order 15 waits while processIndex is below 5. Cancelling its future interrupts
        // await, and the loop then rechecks started.
        while ((order - 10) > processIndex && started) {
            lock.lock();
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        return started;
    }


    public synchronized void addFrame(GifFrame gifFrame) {
        if (!started) {
            // start must be called first; calling stop after start puts the encoder back in this
            // state.
            throw new RuntimeException("GifProvider not stared");
        }
        Log.e(TAG, "添加任务：" + index);
        // In reverse mode nothing is encoded until finishMake submits the held frames.
        if (option.reverse) {//如果支持反转，那么将任务先加入到反转列表中
            reverseFrames.add(gifFrame);
        } else {
            encodeFrame(gifFrame);
        }
    }

    /**
     * Callers must hold this monitor for notifyAll, as addFrame and finishMake do; the notify
     * wakes a writer waiting in nextFuture.
     */
    private void encodeFrame(GifFrame gifFrame){
        EncodeGifFrameCall imageCall = new EncodeGifFrameCall(processor, gifFrame, index++, option, this);
        Future<GifFrameDataHolder> future = mExecutor.submit(imageCall);
        this.futures.add(future);
        notifyAll();
    }

    void logCostTime(int order, Bitmap bitmap){
        long cost = System.currentTimeMillis() - mStartWorkTimeStamp;
        // Example: 12345 ms formats as "12.345 s".
        String costTime = String.format(Locale.CHINA, "%d.%03d s", cost / 1000, cost % 1000);
        Log.i(TAG, (order == -1 ? "合成完成" : ("完成第" + order + "帧" )) + ",耗时:" + costTime + (
                bitmap == null ? "" : (" - bitmap [" + bitmap.getWidth() + "," + bitmap.getHeight() + "]")));
    }

    private long mStartWorkTimeStamp;
    private Future<?> saveTask;
    ExecutorService saveExcutor = null;

    /**
     * Calling stop first cancels any earlier run; each start creates a new single-thread executor
     * for the writer.
     */
    public synchronized void start(OutputStream os, GifEncodeListener listener) {
        stop();
        isFinished = false;
        started = true;
        index = 0;
        processIndex = 0;
        mStartWorkTimeStamp = System.currentTimeMillis();

        this.listener = listener;

        saveExcutor = Executors.newFixedThreadPool(1);
        GifEncodeTask task = new GifEncodeTask(this, os);
        saveTask = saveExcutor.submit(task);
    }

    public synchronized void start(OutputStream os) {
        start(os, null);
    }

    /**
     * Clearing started makes nextFuture, hasNextFrame and waitDecode give up, and the futures are
     * cancelled with interruption.
     */
    public synchronized void stop() {
        isFinished = true;
        started = false;
        stopTask();
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (saveExcutor != null) {
            saveExcutor.shutdown();
            saveExcutor = null;
        }
        notifyAll();
    }

    public synchronized void finishMake() {
        if (!option.reverse) {
            isFinished = true;
            notifyAll();
            return;
        }
        // Example: frames A, B, C added in that order are encoded as C with order 0, B with 1 and
        // A with 2.
        for (int i = reverseFrames.size() - 1; i >= 0; i--) {
            encodeFrame(reverseFrames.get(i));
        }
        reverseFrames.clear();
        isFinished = true;
        notifyAll();
    }

    private synchronized void stopTask() {
        if (futures.size() == 0) {
            return;
        }
        for (Future<GifFrameDataHolder> future : futures) {
            future.cancel(true);
        }
        futures.clear();
    }

    /**
     * The listener hears the result before stop shuts down the writer executor.
     */
    void onEncodeFish(boolean successful) {
        if (listener != null) {
            Log.e(TAG, "gif生成成功");
            listener.onFinish(successful);
        }
        stop();
    }
    void onFrameSave(GifFrameDataHolder holder) {
        if (listener != null) {
            // Reports the saved frame's order against option.frameCount as the expected total.
            listener.onFrame(holder.order, option.frameCount);
        }
        if(holder != null){
            Log.e(TAG, "onFrame:" + holder.order);
        }else{
            Log.e(TAG, "onFrame:null");
        }
    }
}
