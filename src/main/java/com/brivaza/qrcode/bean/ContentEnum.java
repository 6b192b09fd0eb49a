/*
 * Fixed set of content kinds, each pairing a display title with a drawable resource id; the values
 * are given per constant and can also be changed later through the setters.
 */
package com.brivaza.qrcode.bean;

import com.brivaza.qrcode.R;

/**
 * 内容类型枚举
 */
public enum ContentEnum {

    /**
     * 文本对象
     */
    TEXT("文本", R.drawable.icon_content_default),

    /**
     * 名片对象
     */
    CARD("名片", R.drawable.icon_content_card),

    /**
     * 电话
     */
    PHONE("电话",R.drawable.icon_content_phone),

    /**
     * 地址
     */
    ADDRESS("地址",R.drawable.icon_content_address),

    /**
     * 网址
     */
    SITE("网址",R.drawable.icon_content_site),

    /**
     * 邮箱
     */
    EMAIL("邮箱",R.drawable.icon_content_email),

    /**
     * 公众号
     */
    GZH("公众号",R.drawable.icon_content_gzh),

    /**
     * wifi
     */
    WIFI("wifi",R.drawable.icon_content_wifi);


    /**
     * 标题
     */
    private String title;

    /**
     * 图片资源id
     */
    private int drawableId;


    /**
     * Runs once for each constant when the enum class is first initialised.
     */
    ContentEnum(String title, int drawableId) {
        this.title = title;
        this.drawableId = drawableId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Enum constants are single shared instances, so changing the title here changes it for every
     * caller that reads this constant for the rest of the process.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * The same applies to the drawable id: the change is seen everywhere this constant is used.
     */
    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
