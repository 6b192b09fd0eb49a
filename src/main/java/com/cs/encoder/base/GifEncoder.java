/*
 * Encodes a sequence of bitmaps into an animated GIF89a stream. start writes the signature; each
 * addFrame scales the bitmap to one fixed size, reads its RGB bytes, learns a colour table, maps
 * every pixel to an index and writes the frame's blocks. The first frame also writes the screen
 * descriptor, the global table and, when repeat is 0 or more, the looping block; later frames
 * carry a local table. finish writes the trailer and clears per-run buffers, while settings such
 * as size, delay and repeat stay for the next run.
 */
package com.cs.encoder.base;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * GIF89a writer: start, addFrame for each picture, finish. Each frame's colours are reduced to a
 * table of 2^(palSize+1) entries learned from sampled pixels (netsize colours, sampling step
 * quality) and its pixels are LZW-compressed.
 */
public class GifEncoder {

    protected int width;
    protected int height;
    protected int transIndex;
    /**
     * -1 leaves out the looping block; 0 or more is written as the loop count.
     */
    protected int repeat = -1;
    protected int delay;
    protected boolean started;
    protected OutputStream out;
    protected Bitmap image;
    protected byte[] pixels;
    protected byte[] indexedPixels;
    /**
     * Bits per colour index, palSize+1, and the base of the LZW code size.
     */
    protected int colorDepth;
    protected byte[] colorTab;
    protected int palSize = 7;
    protected int netsize = 256;
    protected int quality = 10;
    protected boolean closeStream;
    protected boolean firstFrame = true;
    /**
     * The size stays fixed after finish, so a later run scales its frames to the earlier run's
     * size unless setSize is called again.
     */
    protected boolean sizeSet;

    public void setDelay(int ms) {
        // GIF counts hundredths of a second, so 125 ms becomes 12.5, which rounds to 13.
        delay = Math.round(ms / 10.0f);
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    public void setQuality(int quality) {
        // At least 1, because the sample count divides the pixel count by this step.
        this.quality = Math.max(1, quality);
    }

    public void setPalSize(int size) {
        // Clamped to the three bits the packed fields hold: 0 gives a 2-entry table, 7 a 256-entry
        // one.
        palSize = Math.max(0, Math.min(7, size));
    }

    public void setNetsize(int size) {
        netsize = Math.max(2, Math.min(256, size));
    }

    public void setSize(int w, int h) {
        // Must be called before the first frame, whose screen descriptor records the size.
        width = w;
        height = h;
        sizeSet = true;
    }

    public boolean start(OutputStream os) {
        if (os == null) return false;
        closeStream = false;
        out = os;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        return started = true;
    }

    public boolean addFrame(Bitmap im) {
        if (im == null || !started) return false;
        try {
            if (!sizeSet) setSize(im.getWidth(), im.getHeight());
            // Frames of another size are stretched with filtering, without keeping the aspect
            // ratio: a 400x300 frame in a 200x200 GIF is squeezed.
            image = im.getWidth() == width && im.getHeight() == height ? im : Bitmap.createScaledBitmap(im, width, height, true);
            getImagePixels();
            analyzePixels();
            if (firstFrame) {
                writeLSD();
                writePalette();
                if (repeat >= 0) writeNetscapeExt();
            }
            writeGraphicCtrlExt();
            writeImageDesc();
            // Later frames put their local table right after the image descriptor that flags it.
            if (!firstFrame) writePalette();
            writePixels();
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) return false;
        // Cleared first, so a second finish returns false without writing.
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            // start clears closeStream, so the stream is left for the caller to close.
            if (closeStream) out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
            image = null;
            pixels = null;
            indexedPixels = null;
            colorTab = null;
            // Resetting firstFrame makes the next run write a fresh screen descriptor and global
            // table.
            firstFrame = true;
        }
    }

    /**
     * RGB bytes of the frame.
     */
    protected void getImagePixels() {
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        pixels = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            // Alpha is dropped; each cast keeps the low byte of the shifted value, so 0xFF336699
            // gives 0x33, 0x66, 0x99.
            pixels[i * 3] = (byte) (argb[i] >> 16);
            pixels[i * 3 + 1] = (byte) (argb[i] >> 8);
            pixels[i * 3 + 2] = (byte) argb[i];
        }
    }

    /**
     * Learns the colour table and maps every pixel to its nearest entry.
     */
    protected void analyzePixels() {
        int tableSize = 1 << (palSize + 1);
        // With fewer learned colours than table slots the rest of colorTab stays zero, but those
        // entries are never referenced, since nearest only returns indices below colors: netsize
        // 16 with palSize 7 fills 16 of 256 entries.
        int colors = Math.min(netsize, tableSize);
        int[][] net = learn(colors);
        colorTab = new byte[tableSize * 3];
        for (int i = 0; i < colors; i++) {
            for (int c = 0; c < 3; c++) colorTab[i * 3 + c] = (byte) net[i][c];
        }
        colorDepth = palSize + 1;
        int count = pixels.length / 3;
        indexedPixels = new byte[count];
        // Keyed by 24-bit RGB, so each distinct colour is searched once per frame.
        Map<Integer, Integer> cache = new HashMap<>();
        for (int i = 0; i < count; i++) {
            int r = pixels[i * 3] & 0xff, g = pixels[i * 3 + 1] & 0xff, b = pixels[i * 3 + 2] & 0xff;
            int key = (r << 16) | (g << 8) | b;
            Integer index = cache.get(key);
            if (index == null) {
                index = nearest(net, r, g, b);
                cache.put(key, index);
            }
            indexedPixels[i] = (byte) (int) index;
        }
    }

    /**
     * A small self-organising map: the colours start on the grey line and each sampled pixel pulls
     * its nearest colour, and less so its neighbours, towards itself.
     */
    private int[][] learn(int colors) {
        double[][] net = new double[colors][3];
        for (int i = 0; i < colors; i++) {
            // Spread evenly along the grey line: 4 colours start at 0, 85, 170 and 255; a single
            // colour starts at 0, avoiding a division by zero.
            double v = colors == 1 ? 0 : 255.0 * i / (colors - 1);
            net[i][0] = net[i][1] = net[i][2] = v;
        }
        int count = pixels.length / 3;
        int step = quality;
        // A 100x100 frame with quality 10 gives 1000 samples per cycle, 3000 steps in all.
        int samples = Math.max(1, count / step);
        int cycles = 3;
        int total = samples * cycles;
        int t = 0;
        for (int cycle = 0; cycle < cycles; cycle++) {
            for (int s = 0; s < samples; s++, t++) {
                // a stride prime to most sizes, so the samples spread over the picture
                int p = (int) ((long) s * step * 499 % count);
                double r = pixels[p * 3] & 0xff, g = pixels[p * 3 + 1] & 0xff, b = pixels[p * 3 + 2] & 0xff;
                double progress = (double) t / total;
                // The learning rate falls from 0.52 to 0.02 and the radius from colors/8 to 0 as t
                // runs through all cycles; with 256 colours the radius starts at 32.
                double alpha = 0.5 * (1 - progress) + 0.02;
                int radius = (int) (colors / 8.0 * (1 - progress));
                int best = 0;
                double bestDist = Double.MAX_VALUE;
                for (int i = 0; i < colors; i++) {
                    double d = sq(net[i][0] - r) + sq(net[i][1] - g) + sq(net[i][2] - b);
                    if (d < bestDist) {
                        bestDist = d;
                        best = i;
                    }
                }
                // Neighbours are counted by index, not by colour, and the pull falls linearly:
                // with radius 3, a colour one step away moves by 0.75 of alpha.
                for (int i = Math.max(0, best - radius); i <= Math.min(colors - 1, best + radius); i++) {
                    double a = alpha * (1 - (double) Math.abs(i - best) / (radius + 1));
                    net[i][0] += a * (r - net[i][0]);
                    net[i][1] += a * (g - net[i][1]);
                    net[i][2] += a * (b - net[i][2]);
                }
            }
        }
        int[][] result = new int[colors][3];
        for (int i = 0; i < colors; i++) {
            for (int c = 0; c < 3; c++) result[i][c] = (int) Math.round(Math.max(0, Math.min(255, net[i][c])));
        }
        return result;
    }

    private static double sq(double v) {
        return v * v;
    }

    private static int nearest(int[][] net, int r, int g, int b) {
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < net.length; i++) {
            int dr = net[i][0] - r, dg = net[i][1] - g, db = net[i][2] - b;
            // At most 3*255*255 = 195075, well inside int; the strict comparison below keeps the
            // lowest index on ties.
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    protected void writeLSD() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table, 8 bits of colour resolution, table size
        out.write(0x80 | 0x70 | palSize);
        // Background colour index 0, then pixel aspect ratio 0, meaning none given.
        out.write(0);
        out.write(0);
    }

    protected void writeNetscapeExt() throws IOException {
        // Application extension with an 11-byte identifier, then a 3-byte sub-block holding id 1
        // and the loop count, where 0 means forever.
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    protected void writeGraphicCtrlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // disposal: none; no transparency
        out.write(0);
        writeShort(delay);
        // Decoders ignore this index because the transparency flag in the packed byte is off.
        out.write(transIndex);
        out.write(0);
    }

    protected void writeImageDesc() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // 0 makes the first frame use the global table; later frames set the local-table flag with
        // the same table size.
        out.write(firstFrame ? 0 : 0x80 | palSize);
    }

    protected void writePalette() throws IOException {
        out.write(colorTab, 0, colorTab.length);
    }

    /**
     * The indexed pixels as LZW codes packed into sub-blocks of up to 255 bytes.
     */
    protected void writePixels() throws IOException {
        // GIF needs a minimum code size of at least 2, so a 2-colour table of depth 1 still uses
        // 2.
        int minCodeSize = Math.max(2, colorDepth);
        out.write(minCodeSize);
        BlockWriter writer = new BlockWriter(out);
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        // For depth 8: clear is 256, end 257, new codes start at 258 and codes begin 9 bits wide.
        int next = end + 1;
        Map<Integer, Integer> table = new HashMap<>();
        writer.write(clear, codeSize);
        int prefix = indexedPixels[0] & 0xff;
        for (int i = 1; i < indexedPixels.length; i++) {
            int k = indexedPixels[i] & 0xff;
            // Prefix codes stay below 4096 and k below 256, so the key is unique per string and
            // next index.
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix, codeSize);
            if (next < 4096) {
                table.put(key, next++);
                // Codes widen once next passes 2^codeSize: adding code 512 makes next 513 and the
                // width goes from 9 to 10 bits.
                if (next > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                // With 4096 codes used the table is full, so a clear code restarts it at the
                // initial width.
                writer.write(clear, codeSize);
                table.clear();
                codeSize = minCodeSize + 1;
                next = end + 1;
            }
            prefix = k;
        }
        writer.write(prefix, codeSize);
        // the decoder adds one more entry on that code, which may widen the codes by one bit
        if (next >= (1 << codeSize) && codeSize < 12) codeSize++;
        writer.write(end, codeSize);
        writer.flush();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    /**
     * Packs variable-width codes into bytes and groups them into length-prefixed sub-blocks for
     * one frame.
     */
    private static class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int size;
        private int bits;
        /**
         * Fewer than 8 bits stay pending between writes, so with codes of at most 12 bits the int
         * never holds more than 19.
         */
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int length) throws IOException {
            // Codes are packed from the low bit up: a 9-bit code emits one byte and leaves 1 bit
            // pending.
            bits |= code << bitCount;
            bitCount += length;
            while (bitCount >= 8) {
                add(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void add(int b) throws IOException {
            block[size++] = (byte) b;
            // Each full block goes out behind its length byte 255.
            if (size == 255) {
                out.write(255);
                out.write(block, 0, 255);
                size = 0;
            }
        }

        void flush() throws IOException {
            // The last partial byte is padded with zero bits, and the shorter final block goes out
            // with its own length.
            if (bitCount > 0) add(bits & 0xff);
            bits = 0;
            bitCount = 0;
            if (size > 0) {
                out.write(size);
                out.write(block, 0, size);
                size = 0;
            }
        }
    }

    protected void writeShort(int value) throws IOException {
        // Little-endian: 300 is written as 0x2C, then 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    protected void writeString(String s) throws IOException {
        // Only the low byte of each char is written, so only ASCII text comes out as given.
        for (int i = 0; i < s.length(); i++) out.write((byte) s.charAt(i));
    }
}
