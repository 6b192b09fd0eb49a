/*
 * LitePal model: each instance is saved as one row, with the image path, a numeric timestamp and a
 * date string kept side by side. The setters fill the fields before saving.
 */
package com.brivaza.qrcode.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One saved picture: where it is, when it was made and how (operateType).
 */
public class QrcodeRecordBean extends LitePalSupport {
    /**
     * Filled by LitePal as the row key; no setter here.
     */
    private int id;
    private String imagePath;
    private long timestamp;
    /**
     * Stored as given, separately from timestamp, so both need to be set.
     */
    private String date;
    private int operateType;

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
