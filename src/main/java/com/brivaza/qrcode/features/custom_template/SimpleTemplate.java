/*
 * Handles a still background: combine decodes the image, composites the sticker once through
 * processBitmap, saves a PNG and passes its location to FinishCallback, all on the calling thread.
 */
package com.brivaza.qrcode.features.custom_template;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.brivaza.qrcode.utils.BitmapUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;

public class SimpleTemplate extends CustomTemplateImpl
{

    public SimpleTemplate(Context context, int containerWidth, int containerHeight, LocalMedia localMedia, Bitmap mixStickerBitmap) {
        super(context, containerWidth, containerHeight, localMedia, mixStickerBitmap);
    }

    @Override
    public void combine() {
        // Runs synchronously, so the finish callback fires before combine returns; clear does
        // nothing here because no temp files are written.
        Bitmap bitmap = BitmapUtils.getBitmap(mContext, mBackMedia.getPath());
        Bitmap resultBitmap = processBitmap(bitmap);
        String resultPath = save(resultBitmap);
        mFinishCallback.finish(resultPath);
        clear();
    }

    private String save(Bitmap resultBitmap) {
        String path = "";
        // Below Q the file goes to Pictures/brivaza/<millis>.png. From Q on, the callback receives
        // whatever saveBitmapToAlbum returns.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The name is the current millis, so two saves in the same millisecond map to the same
            // file.
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".png";
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            BitmapUtils.saveBitmap(mContext, path, resultBitmap, Bitmap.CompressFormat.PNG, 100, false, true);
        } else {
            String fileName = System.currentTimeMillis() + ".png";
            path = BitmapUtils.saveBitmapToAlbum(mContext, fileName, "image/png", resultBitmap);
        }
        return path;
    }

    @Override
    public void clear() {

    }
}
