package com.brivaza.qrcode.bean;

/**
 * The config "qrcode_share": where the app can be downloaded.
 */
public class ShareBean {
    private String address;

    public String getAddress() {
        return address;
    }
}
