package com.cs.core;

/**
 * Changes a frame before it is encoded.
 */
public interface FrameProcessor {

    FrameProcessor DEFAULT = frame -> frame;

    GifFrame process(GifFrame frame);
}
