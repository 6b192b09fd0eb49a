/*
 * Adapts GifEncoder so that each instance encodes a single frame into a caller-supplied stream.
 * Only the first frame writes the GIF89a header. finish flushes without closing the stream and
 * resets the per-frame state. writeGifEnd appends the trailer once, after all fragments. Together
 * these let separately encoded fragments be concatenated into one file.
 */
package com.cs.encoder;

import com.cs.encoder.base.GifEncoder;

import java.io.IOException;
import java.io.OutputStream;

public class GifFrameEncoder extends GifEncoder {
    public GifFrameEncoder() {
        this.firstFrame = false;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Values below 1 fall back to 200, e.g. setSize(0, 480) gives 200 by 480.
        if (this.width < 1) {
            this.width = 200;
        }

        if (this.height < 1) {
            this.height = 200;
        }

        this.sizeSet = true;
    }

    public void setFirstFrame(boolean firstFrame) {
        this.firstFrame = firstFrame;
    }


    @Override
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        boolean ret = true;
        // The stream belongs to the caller, who holds the output from GifEncodeTask, so finish
        // must not close it.
        closeStream = false;
        out = os;
        if (firstFrame) {
            try {
                writeString("GIF89a"); // header
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        // Returns false and leaves started false when the stream is null or the header write
        // fails, which makes finish return false too.
        return started = ret;
    }


    @Override
    public boolean finish() {
        if (!started) {
            return false;
        }
        boolean ret = true;
        started = false;
        try {
            out.flush();
            if (closeStream) {
                out.close();
            }
        } catch (IOException e) {
            ret = false;
        }
        // reset for subsequent use
        transIndex = 0;
        out = null;
        image = null;
        pixels = null;
        indexedPixels = null;
        colorTab = null;
        closeStream = false;
        // Clearing firstFrame means a reused instance writes no second header.
        firstFrame = false;
        return ret;
    }

    public static boolean writeGifEnd(OutputStream os) {
        try {
            os.write(0x3b); // gif trailer
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
