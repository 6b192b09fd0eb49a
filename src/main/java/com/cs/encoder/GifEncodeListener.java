/*
 * Callbacks for per-frame progress of a GIF encoding and its final result.
 */
package com.cs.encoder;

public interface GifEncodeListener {
    void onFrame(int current, int total);

    void onFinish(boolean success);
}
