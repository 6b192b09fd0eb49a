/*
 * Frame sink: frames are added in order, then finishMake ends the output.
 */
package com.brivaza.qrcode.features.template;

import com.cs.core.GifFrame;

public interface Encoder {

    void addFrame(GifFrame frame);

    void finishMake();
}
