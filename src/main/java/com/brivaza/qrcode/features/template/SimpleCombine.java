/*
 * Draws the QR bitmap onto the single image at path and saves the result to the shared pictures
 * area. combine calls save directly once the composition is done. save frees the bitmap, refreshes
 * the saved location and runs the inherited clear(). Only the final success report is posted
 * through mHandler.
 */
package com.brivaza.qrcode.features.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.brivaza.qrcode.utils.BitmapUtils;

import java.io.File;

/**
 * 二维码合成静态图
 */
public class SimpleCombine extends CombineImpl {

    public SimpleCombine(Context context, QrcodeTemplateStrategy templateStrategy) {
        super(context, templateStrategy);
    }

    @Override
    public void combine(String path, Bitmap bitmapFileQr) {
        // The source is decoded from path, and path is also passed to the chosen composition
        // method.
        Bitmap bitmap = BitmapUtils.getBitmapForPath(path);
        Bitmap finalBitmap;
        // A combine value of 0 selects normalCombine; any other value selects xfermodeCombine.
        if (0 == mQrcodeTemplateStrategy.combine) {
            finalBitmap = normalCombine(path, bitmapFileQr, bitmap);
        } else {
            finalBitmap = xfermodeCombine(path, bitmapFileQr, bitmap);
        }
        save(path, finalBitmap);
    }

    /**
     * From API 29 the image is saved through saveBitmapToAlbum, and its return value is reported.
     * Before that it is written as a quality-100 PNG into Pictures/brivaza, and that file path is
     * reported.
     */
    private void save(String path, Bitmap bitmap) {
        String str;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = System.currentTimeMillis() + ".png";
            str = BitmapUtils.saveBitmapToAlbum(mContext,  fileName, "image/png", bitmap);
        } else {
            str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".png";
            File file = new File(str);
            // mkdir creates only the brivaza folder, so this step relies on the Pictures folder
            // already existing.
            if (!file.getParentFile().exists()) file.getParentFile().mkdir();
            BitmapUtils.saveBitmap(mContext, str, bitmap, Bitmap.CompressFormat.PNG, 100, false, true);
        }
        // The composed bitmap is freed once it has been written; the check allows for a null or
        // already recycled result.
        if(null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // On API 29 and above, str is whatever saveBitmapToAlbum returned, and that same value is
        // refreshed and reported.
        refreshPictures(mContext, str);
        clear();
        final String finalEndPath = str;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCombineCallback.success(finalEndPath);
            }
        });
    }
}
