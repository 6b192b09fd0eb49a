package com.brivaza.qrcode.features.template;

import android.graphics.Bitmap;

/**
 * 合并功能
 */
public interface Combine {
    /**
     * 开启模板
     */
    void start();

    /**
     * 合成模板
     * @param imagePath  下载下来或已缓存的图片路径
     * @param qrcodeBitmap 二维码的Bitmap
     */
    void combine(String imagePath, Bitmap qrcodeBitmap);


    /**
     * 清除资源
     */
    void clear();
}
