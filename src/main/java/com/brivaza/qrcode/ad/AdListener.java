/*
 * Callback the banner wrapper fires when its ad is closed.
 */
package com.brivaza.qrcode.ad;

public interface AdListener {
    void close();
}
