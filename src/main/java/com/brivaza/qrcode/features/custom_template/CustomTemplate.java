package com.brivaza.qrcode.features.custom_template;

/**
 * 自定义模板
 */
public interface CustomTemplate {
    /**
     * 合成
     */
    void combine();

    /**
     * 清除
     */
    void clear();
}
