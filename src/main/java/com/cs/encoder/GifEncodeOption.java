package com.cs.encoder;

import android.util.Size;

/**
 * Settings of one GIF encoding.
 */
public class GifEncodeOption {

    public static final GifEncodeOption DEFAULT = new GifEncodeOption();

    /**
     * Sampling step of the colour quantiser: 1 reads every pixel, larger is faster and coarser.
     */
    public int quality = 10;
    /**
     * Delay of a frame that has none of its own, in ms.
     */
    public int gifDelay = 100;
    /**
     * Loop count: 0 loops for ever, -1 plays once.
     */
    public int repeat = 0;
    /**
     * Colour table size as GIF writes it: 2^(palSize+1) entries (7 gives 256).
     */
    public int palSize = 7;
    /**
     * Number of colours the quantiser learns.
     */
    public int netsize = 256;
    /**
     * Whether the frames are also played backwards after the forward run.
     */
    public boolean reverse;
    public int frameCount;
    /**
     * Output size; null keeps each frame's own size.
     */
    public Size size;
}
