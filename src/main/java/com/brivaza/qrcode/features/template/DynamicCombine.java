/*
 * Produces a new GIF with the QR code drawn on every frame of an animated source GIF. combine
 * first decodes and composes every frame, caching each as a numbered PNG in the temp directory. It
 * then passes those files in order to a GifEncoder and calls finishMake with the last one. The
 * encoder's result comes back through its CallBack. On success the output is refreshed, the source
 * GIF and cached frames are deleted, resources are released, and the success callback is posted
 * through mHandler. The fields keep the encoder option, output stream and drawable so that clear
 * can release them after encoding.
 */
package com.brivaza.qrcode.features.template;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import com.cs.core.GifFrame;
import com.cs.encoder.GifEncodeOption;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.brivaza.qrcode.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 二维码合成Gif
 */
public class DynamicCombine extends CombineImpl {
    private GifEncodeOption mGifEncodeOption;
    /**
     * Set inside the lock in success, so the success steps run at most once for this instance.
     */
    private boolean isFinish;
    private GifDrawable mGifDrawable;
    /**
     * Opened through getOutputStream in combine and closed in clear, which is called only from the
     * success path.
     */
    private OutputStream mOutputStream;

    public DynamicCombine(Context context, QrcodeTemplateStrategy templateStrategy) {
        super(context, templateStrategy);
    }

    /**
     * Decodes every frame of the GIF at path and draws the QR bitmap onto each. Each result is
     * cached as a PNG under the app's external files temp directory, and the cached frames are
     * then encoded in order into a new GIF. Success or failure is reported later from the encoder
     * callback, not when this method returns. An IOException is reported to fail at once.
     */
    @Override
    public void combine(String path, Bitmap qrBitmap) {
        try {
            //1.根据Gif文件路径创建GifDrawable对象
            mGifDrawable = new GifDrawable(path);
            // With zero frames neither loop body runs, so no frame is added and finishMake is not
            // called.
            int frameNum = mGifDrawable.getNumberOfFrames();//获取Gif图的帧数
            //2.创建GifEncodeOption对象
            mGifEncodeOption = new GifEncodeOption();
            //3.创建OutputStream对象
            Pair<String, OutputStream> pair = getOutputStream();
            final String outputPath = pair.first;
            mOutputStream = pair.second;
            //4.创建GifEncoder对象
            GifEncoder gifEncoder = new GifEncoder(mGifEncodeOption, mOutputStream);
            // The callback is set before any frame is added, so GifEncoder's null check does not
            // drop events raised while frames are being encoded.
            gifEncoder.setCallBack(new GifEncoder.CallBack() {
                @Override
                public void success() {
                    // The lock and the isFinish test let only the first success event refresh,
                    // clean up and report.
                    synchronized (String.class) {
                        if (!isFinish) {
                            isFinish = true;
                            refreshPictures(mContext, outputPath);
                            // clear(path) deletes the source GIF at path, not the new output.
                            clear(path);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted through mHandler, so mCombineCallback receives the
                                    // result on the handler's thread rather than the encoder's.
                                    mCombineCallback.success(outputPath);
                                }
                            });
                        }
                    }
                }

                @Override
                public void updateProgress(int process) {

                }

                @Override
                public void fail() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure is reported with a new IOException and posted the same
                            // way as success.
                            mCombineCallback.fail(new IOException("GIF not written"));
                        }
                    });
                }
            });
            //5.合成Gif的每一帧，并临时保存在本地
            List<TemplateEntity> lists = new ArrayList<>();
            for (int i = 0; i < frameNum; i++) {
                // Each frame is reached by seeking; getFrameDuration gives that frame's delay in
                // milliseconds.
                final Bitmap mBitmap = mGifDrawable.seekToFrameAndGet(i); //得到gif的某一帧
                int duration = mGifDrawable.getFrameDuration(i);
                Log.e("DynamicCombine", "缓存第" + i + "张");
                Bitmap finalBitmap;
                // A combine value of 0 selects normalCombine; any other value selects
                // xfermodeCombine.
                if (0 == mQrcodeTemplateStrategy.combine) {
                    finalBitmap = normalCombine(path, qrBitmap, mBitmap);
                } else {
                    finalBitmap = xfermodeCombine(path, qrBitmap, mBitmap);
                }
                // Frame i is cached as temp/<i>.png, so every run writes the same names, and
                // deleteCache empties that folder after success.
                String saveDir = mContext.getExternalFilesDir("").getAbsolutePath() + "/temp/" + (i + "") + ".png";
                BitmapUtils.saveBitmapToPrivate(mContext, saveDir, finalBitmap);
                // Recycled once saved, so only one composed frame is held in memory at a time.
                finalBitmap.recycle();
                TemplateEntity entity = new TemplateEntity();
                entity.dunration = duration; //延迟时间
                entity.index = i;
                entity.path = saveDir;
                lists.add(entity);
            }
            // Every frame is decoded before encoding starts; clear checks isRecycled, so this
            // drawable is not recycled a second time.
            mGifDrawable.recycle();
            //6.将缓存的帧编码为Gif
            long mDurationCount = 0L;
            for (int i = 0; i < lists.size(); i++) {
                TemplateEntity entity = lists.get(i);
                // 帧起始时间为之前各帧延迟时间之和再乘以1000
                GifFrame.FileFrame frame = new GifFrame.FileFrame(entity.path, i, 1000L * mDurationCount);
                mDurationCount += entity.dunration;
                frame.setDelay(entity.dunration); //延迟时间
                gifEncoder.addFrame(frame);
                // finishMake is issued right after the last frame is added; the result then
                // arrives through the callback.
                if (i == lists.size() - 1) {
                    gifEncoder.finishMake();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mCombineCallback != null) {
                mCombineCallback.fail(e);
            }
        }
    }

    /**
     * Cleanup after success: it deletes the source GIF and the files in temp, drops the encode
     * option, closes the output stream, recycles the drawable if still needed, and finally runs
     * the inherited clear().
     */
    private void clear(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
        deleteCache();
        mGifEncodeOption = null;
        //资源关闭
        if (null != mOutputStream) {
            IoUtils.closeIO(mOutputStream);
        }
        if (null != mGifDrawable) {
            if (!mGifDrawable.isRecycled()) {
                mGifDrawable.recycle();
            }
        }
        clear();
    }

    /**
     * Deletes only plain files directly inside temp; subfolders and the folder itself remain. It
     * returns early when the folder is absent or empty.
     */
    private void deleteCache() {
        String saveDir = mContext.getExternalFilesDir("").getAbsolutePath() + "/temp";
        File dirFile = new File(saveDir);
        if (!dirFile.exists()) {
            return;
        }
        File[] files = dirFile.listFiles();
        if (null == files || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Below API 29 this writes Pictures/brivaza/<millis>.gif and returns the file path. From 29 it
     * inserts a MediaStore image under DCIM and returns the content URI string. It returns null
     * when no stream could be opened. mkdir creates only the last directory level.
     */
    public Pair<String, OutputStream> getOutputStream() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String outPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".gif";
            File file = new File(outPath);
            if (!file.getParentFile().exists()) file.getParentFile().mkdir();
            try {
                OutputStream outputStream = new FileOutputStream(file);
                return new Pair<String, OutputStream>(outPath, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String fileName = System.currentTimeMillis() + ".gif";
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            } else {
                values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName);
            }
            // Inserting the row yields the content URI that the stream is opened on and whose
            // string is returned as the path.
            Uri contentUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (null != contentUri) {
                try {
                    OutputStream outputStream = mContext.getContentResolver().openOutputStream(contentUri);
                    return new Pair<String, OutputStream>(contentUri.toString(), outputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * One cached frame: the path of its PNG, its delay in milliseconds as read from the
     * GifDrawable, and its frame index.
     */
    public class TemplateEntity {
        public String path;
        public int dunration;
        public int index;
    }
}
