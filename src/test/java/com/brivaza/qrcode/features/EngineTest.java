/*
 * Robolectric tests of the QR drawing, decoding and GIF encoding engines, run with native graphics
 * after TestSupport.warmUp. The QR tests draw with QRCodeCreator from a QrcodeConfig, then check
 * the size or decode the picture back with ParseUtils. The GIF tests pass frames through encode,
 * which turns GifEncoder's callbacks into a boolean by waiting on a latch. They then read the file
 * back with GifDrawable and compare pixels with assertClose, a per-channel tolerance check.
 */
package com.brivaza.qrcode.features;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivaza.qrcode.features.template.GifEncoder;
import com.brivaza.qrcode.features.zxing.ParseUtils;
import com.brivaza.qrcode.features.zxing.QRCodeCreator;
import com.brivaza.qrcode.features.zxing.QrcodeConfig;
import com.cs.core.GifFrame;
import com.cs.encoder.GifEncodeOption;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.brivaza.qrcode.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Loads the runtime's file-descriptor and buffer classes on the test thread before any
        // encoder work runs on another thread.
        TestSupport.warmUp();
    }

    @Test
    public void drawnCodeDecodesToItsText() {
        QrcodeConfig config = new QrcodeConfig();
        // Non-ASCII characters in the message check that encoding and decoding keep the text
        // intact.
        config.qrcodeOption.msg = "https://qrcode.example/测试";
        // Level H keeps enough redundancy for the decoder to read through the gradient, the
        // reshaped finder patterns and the logo text.
        config.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
        config.qrcodeOption.qrColor = Color.rgb(20, 40, 120);
        config.qrcodeOption.gradientColor = Color.rgb(120, 20, 40);
        config.qrcodeOption.gradientStyle = 2;
        config.detectOption.detectOuterShape = 1;
        config.detectOption.detectInnerShape = 2;
        config.logoOption.logoText = "码";
        Bitmap bitmap = new QRCodeCreator().createQRCode(config);
        // With no size set, the drawn picture is expected to be 300 pixels wide.
        assertEquals(300, bitmap.getWidth());
        assertEquals(config.qrcodeOption.msg, ParseUtils.parseQrcode(bitmap));
    }

    @Test
    public void aSecondDrawAtAnotherHeightGetsThatHeight() {
        QRCodeCreator creator = new QRCodeCreator();
        QrcodeConfig config = new QrcodeConfig();
        config.qrcodeOption.msg = "高";
        // The first draw at the default height comes before the change. The second draw on the
        // same creator must use the new h rather than the first size.
        creator.createQRCode(config);
        config.qrcodeOption.h = 400;
        assertEquals(400, creator.createQRCode(config).getHeight());
    }

    @Test
    public void aSerializedDetectOptionStillDrawsItsMask() throws Exception {
        QrcodeConfig config = new QrcodeConfig();
        config.qrcodeOption.msg = "遮罩";
        config.qrcodeOption.enableMask = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(config.detectOption);
        // Round-trips detectOption through Java serialization before drawing. A field that did not
        // survive the round trip would then show up as a failed draw with the mask enabled.
        config.detectOption = (QrcodeConfig.DetectOption) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertNotNull(new QRCodeCreator().createQRCode(config));
    }

    @Test
    public void gifEncoderWritesFramesThatDecodeBack() throws Exception {
        int[] colors = {Color.RED, Color.rgb(30, 136, 229), Color.rgb(67, 160, 71)};
        // Each frame is 64×48 white with a coloured square covering (8,8) to (39,39), and frame i
        // uses colors[i].
        File out = encode(colors.length, i -> {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.WHITE);
            for (int x = 8; x < 40; x++) for (int y = 8; y < 40; y++) frame.setPixel(x, y, colors[i]);
            return frame;
        });
        GifDrawable gif = new GifDrawable(out.getPath());
        assertEquals(3, gif.getNumberOfFrames());
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = gif.seekToFrameAndGet(i);
            assertEquals(64, frame.getWidth());
            // encode gives every frame a 200 ms duration, which the decoder must report back.
            assertEquals(200, gif.getFrameDuration(i));
            // Point (20,20) lies inside the square and (60,44) in the white border. GIF palettes
            // quantize colours, so exact equality is not required.
            assertClose(colors[i], frame.getPixel(20, 20));
            assertClose(Color.WHITE, frame.getPixel(60, 44));
        }
    }

    /**
     * A noisy picture fills the LZW table, so the encoder must clear it and start over mid-frame.
     */
    @Test
    public void gifEncoderRestartsItsCodeTableOnLargeFrames() throws Exception {
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(7);
        Bitmap noise = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 160; y++) noise.setPixel(x, y, random.nextBoolean() ? Color.BLACK : Color.WHITE);
        // The comparison uses a copy taken before encoding, so it does not depend on what the
        // encoder does with the frame it is given.
        Bitmap copy = noise.copy(Bitmap.Config.ARGB_8888, false);
        File out = encode(1, i -> noise);
        Bitmap frame = new GifDrawable(out.getPath()).seekToFrameAndGet(0);
        // Samples a grid every 7 columns and 5 rows, 23 by 32 points, instead of all 25,600
        // pixels.
        for (int x = 0; x < 160; x += 7) for (int y = 0; y < 160; y += 5) assertClose(copy.getPixel(x, y), frame.getPixel(x, y));
    }

    @Test
    public void aGifThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        // Every write throws, so the encoder's first output fails and it must call fail rather
        // than success.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("no space left");
            }
        };
        assertFalse(encode(full, 2, i -> Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
    }

    private File encode(int count, java.util.function.IntFunction<Bitmap> frames) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so each test can use this
        // helper only once.
        File out = folder.newFile("out.gif");
        assertTrue(encode(new FileOutputStream(out), count, frames));
        return out;
    }

    /**
     * True when the encoder reports success, false when it reports failure.
     */
    private static boolean encode(OutputStream stream, int count, java.util.function.IntFunction<Bitmap> frames) throws Exception {
        // The latch and the one-slot array carry the outcome back from the callbacks. written
        // stays false unless success runs, and either callback releases the wait.
        CountDownLatch done = new CountDownLatch(1);
        boolean[] written = new boolean[1];
        GifEncodeOption option = new GifEncodeOption();
        GifEncoder encoder = new GifEncoder(option, stream);
        encoder.setCallBack(new GifEncoder.CallBack() {
            @Override
            public void updateProgress(int current) {
            }

            @Override
            public void success() {
                written[0] = true;
                done.countDown();
            }

            @Override
            public void fail() {
                done.countDown();
            }
        });
        // Frames are numbered from 0, start 200 ms apart and each last 200 ms. For example, the
        // third frame starts at 400 ms.
        for (int i = 0; i < count; i++) encoder.addFrame(new GifFrame.CacheFrame(frames.apply(i), i, i * 200L, 200));
        // finishMake closes the frame list, and the result arrives only through success or fail.
        encoder.finishMake();
        // Waits at most 30 seconds, so an encoder that never calls back fails the test instead of
        // hanging it.
        assertTrue("encoder did not finish", done.await(30, TimeUnit.SECONDS));
        return written[0];
    }

    private static void assertClose(int expected, int actual) {
        // Sums the absolute red, green and blue differences, ignoring alpha, and requires less
        // than 40. For example, expected (255,0,0) against (250,10,5) gives 5+10+5 = 20 and
        // passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // The message prints both colours as six hex digits, with alpha masked off.
        assertTrue(String.format("#%06x vs #%06x", expected & 0xffffff, actual & 0xffffff), d < 40);
    }
}
