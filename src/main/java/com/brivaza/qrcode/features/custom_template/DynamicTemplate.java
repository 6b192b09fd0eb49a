/*
 * Turns an animated GIF background into a new GIF with the sticker on every frame. combine first
 * has generateEntity decode each frame, composite it through processBitmap and save it as a
 * numbered PNG under the app's temp folder. It then opens an output target with getOutputStream
 * and feeds those PNGs in order, each with its own delay, to a GifEncoder. The encoder's callback
 * reports the saved location, or null, through FinishCallback, and clear removes the PNGs
 * afterwards.
 */
package com.brivaza.qrcode.features.custom_template;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;

import com.cs.core.GifFrame;
import com.cs.encoder.GifEncodeOption;
import com.brivaza.qrcode.features.template.GifEncoder;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 处理动态图合成
 */
public class DynamicTemplate extends CustomTemplateImpl {
    /**
     * Set on the first successful encode and never reset, so one instance delivers a success
     * result at most once; it is read and written under a lock on String.class.
     */
    private boolean isFinish;

    public DynamicTemplate(Context context, int containerWidth, int containerHeight, LocalMedia localMedia, Bitmap mixStickerBitmap) {
        super(context, containerWidth, containerHeight, localMedia, mixStickerBitmap);
    }

    @Override
    public void combine() {

        try {
            List<TemplateEntity> arrayList = new ArrayList<>();
            // 生成模板文件
            generateEntity(arrayList);
            GifEncodeOption option = new GifEncodeOption();
            Pair<String, OutputStream> pair = getOutputStream();
            String outputPath = pair.first;
            OutputStream outputStream = pair.second;
            GifEncoder gifEncoder = new GifEncoder(option, outputStream);
            gifEncoder.setCallBack(new GifEncoder.CallBack() {
                @Override
                public void updateProgress(int progress) {

                }

                @Override
                public void success() {
                    synchronized (String.class) {
                        if (!isFinish) {
                            isFinish = true;
                            // outputPath is a file path below Q and a content URI string from Q
                            // on, as chosen in getOutputStream.
                            refreshPictures(mContext, new File(outputPath));
                            mFinishCallback.finish(outputPath);
                        }
                    }
                }

                @Override
                public void fail() {
                    mFinishCallback.finish(null);
                }
            });
            long totalDuration = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                TemplateEntity templateEntry = arrayList.get(i);
                // Each frame starts at the running total of earlier delays times 1000, and the
                // total is raised only after the frame is built: delays 100, 80 and 120 give
                // starts 0, 100000 and 180000.
                GifFrame.FileFrame fileFrame = new GifFrame.FileFrame(templateEntry.path, i, totalDuration * 1000);
                totalDuration += templateEntry.dunration;
                fileFrame.setDelay(templateEntry.dunration);
                gifEncoder.addFrame(fileFrame);
                // finishMake runs once, right after the last frame is queued; with zero frames the
                // loop body never runs and it is not called.
                if (i == arrayList.size() - 1) {
                    gifEncoder.finishMake();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No path: the caller shows the failure.
            mFinishCallback.finish(null);
        }
    }

    /**
     * 循环动态图每帧,跟贴纸合成
     *
     * @param arrayList 合成后产物的集合
     * @throws IOException 抛出的异常
     */
    private void generateEntity(List<TemplateEntity> arrayList) throws IOException {
        GifDrawable gifDrawable = null;
        // From Q the media path is opened as a content URI through the resolver; below Q it is
        // read as a plain file path.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            gifDrawable = new GifDrawable(mContext.getContentResolver(), Uri.parse(mBackMedia.getPath()));
        } else {
            gifDrawable = new GifDrawable(mBackMedia.getPath());
        }

        int frames = gifDrawable.getNumberOfFrames();
        for (int i = 0; i < frames; i++) {
            // 取出一帧,并获取帧时间
            Bitmap frameBg = gifDrawable.seekToFrameAndGet(i);
            int duration = gifDrawable.getFrameDuration(i);
            // 将二维码贴纸与其合成
            Bitmap resultBitmap = processBitmap(frameBg);
            // 将合成后的Bitmap另存到内部存储
            String path = mContext.getExternalFilesDir("").getAbsolutePath() + "/temp/" + i + ".png";
            BitmapUtils.saveBitmapToPrivate(mContext, path, resultBitmap);
            // Only the path is kept once the composite is written, so at most one composite bitmap
            // is alive at a time.
            resultBitmap.recycle();
            TemplateEntity entry = new TemplateEntity();
            entry.dunration = duration;
            entry.index = i;
            entry.path = path;
            arrayList.add(entry);
        }
        gifDrawable.recycle();
    }

    @Override
    public void clear() {
        deleteCache();
    }

    /**
     * Deletes only the plain files directly inside temp and leaves the directory in place.
     */
    private void deleteCache() {
        // Same folder that generateEntity writes the frame PNGs to.
        String path = mContext.getExternalFilesDir("").getAbsolutePath() + "/temp";
        File file = new File(path);
        if (!file.exists()) return;
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file1 = files[i];
            if (file1.isFile()) {
                file1.delete();
            }
        }
    }

    /**
     * Returns the location string paired with an open stream, or null when the file or the
     * MediaStore row cannot be opened.
     */
    public Pair<String, OutputStream> getOutputStream() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Saved as Pictures/brivaza/<millis>.gif. mkdir creates only the brivaza level, so
            // Pictures must already exist.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".gif";
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                return new Pair<>(path, fileOutputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // From Q on, the GIF is inserted as a MediaStore image row under DCIM, named by the
            // current millis, and the row's content URI string becomes the path.
            String fileName = System.currentTimeMillis() + ".gif";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            } else {
                values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + Environment.DIRECTORY_DCIM + "/" + fileName);
            }
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (insertUri != null) {
                try {
                    OutputStream outputStream = contentResolver.openOutputStream(insertUri);
                    return new Pair<>(insertUri.toString(), outputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 通知系统相册刷新
     *
     * @param context 上下文
     * @param file    文件
     */
    protected void refreshPictures(Context context, File file) {
        // Asks the media scanner to index the given file so that galleries list it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * One saved frame: the PNG path, the delay taken from the source GIF, and its frame index.
     */
    public class TemplateEntity {
        public String path;
        public int dunration;
        public int index;
    }
}
