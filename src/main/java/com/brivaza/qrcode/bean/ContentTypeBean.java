/*
 * Item model for a content-kind picker: it holds one ContentEnum and a selected flag, and maps the
 * kind to a drawable resource id for display. The kind must be set before the image is asked for.
 */
package com.brivaza.qrcode.bean;

import com.brivaza.qrcode.R;

/**
 * 内容选择数据bean
 */
public class ContentTypeBean {

    /**
     * 内容类型
     */
    private ContentEnum mContentEnum;

    /**
     * 是否选中
     */
    private boolean isSelected;

    /**
     * Leaves the content kind null; setContentEnum must be called before getImageResource, because
     * a switch on a null enum throws NullPointerException.
     */
    public ContentTypeBean() {

    }


    public ContentEnum getContentEnum() {
        return mContentEnum;
    }

    public void setContentEnum(ContentEnum mContentEnum) {
        this.mContentEnum = mContentEnum;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 获取图片资源id
     * @return
     */
    public int getImageResource(){
        // -1 is only a starting value; every branch, including default, overwrites it, so -1 is
        // never returned.
        int resource=-1;
        switch (mContentEnum){
            case CARD:
                resource= R.drawable.drawable_content_card_selector;
                break;
            case PHONE:
                resource=R.drawable.drawable_content_phone_selector;
                break;
            case ADDRESS:
                resource=R.drawable.drawable_content_address_selector;
                break;
            case SITE:
                resource=R.drawable.drawable_content_site_selector;
                break;
            case EMAIL:
                resource=R.drawable.drawable_content_email_selector;
                break;
            case GZH:
                resource=R.drawable.drawable_content_gzh_selector;
                break;
            case WIFI:
                resource=R.drawable.drawable_content_wifi_selector;
                break;
            // TEXT, the one constant without its own case, lands here, as would any constant added
            // later without a case.
            default:
                resource=R.drawable.drawable_content_default_selector;
                break;
        }

        return resource;
    }
}
