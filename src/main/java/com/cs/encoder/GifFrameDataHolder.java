/*
 * Carries one frame's encoded bytes with its order, so the writer can append them to the file.
 */
package com.cs.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifFrameDataHolder {

    ByteArrayOutputStream bout = null;
    int order;

    public GifFrameDataHolder(ByteArrayOutputStream bout, int order) {
        this.bout = bout;
        this.order = order;
    }
    public int getOrder(){
        return order;
    }

    public boolean flush(OutputStream os) {
        // A null buffer marks a frame skipped after stopping; nothing is written and the write
        // still counts as successful.
        if (bout == null) {
            return true;
        }
        try {
            os.write(bout.toByteArray());
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The false result makes GifEncodeTask report the whole file as failed.
            return false;
        }
        return true;
    }
}
