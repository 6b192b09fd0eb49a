/*
 * Robolectric tests of the custom template flow: pick a code picture and a background, place the
 * code on the background, then save. setUp takes the shared stub server, calls StartTest.noAds on
 * it, installs the Gallery provider and writes a fresh QR code PNG into the cache. background
 * copies a picture from the server's store next to it. compose drives the main screen, the
 * template screen and the picker up to a CombineActivity. touch and drag send synthetic events to
 * its StickerView. save goes on to the progress screen through TemplateTest.viewResult, and the
 * saved picture is then decoded with ScanUtil to check that the code survived.
 */
package com.brivaza.qrcode.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.sticker.EditorItem;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.qrcode.Gallery;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.features.zxing.QRCodeCreator;
import com.brivaza.qrcode.features.zxing.QrcodeConfig;
import com.brivaza.qrcode.ui.activity.CombineActivity;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.TemplateActivity;
import com.brivaza.qrcode.ui.activity.TemplateProgressActivity;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.huawei.hms.hmsscankit.ScanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import pl.droidsonroids.gif.GifDrawable;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTemplateTest {

    private StubServer server;
    private File qrcode;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        StartTest.noAds(server);
        // Registers the provider so that the content addresses handed out by Gallery.answer
        // resolve to the files written here.
        Gallery.install();
        QrcodeConfig config = new QrcodeConfig();
        config.qrcodeOption.msg = "自定义";
        // a picture of a code has its white margin, which sets it off from a dark background
        config.qrcodeOption.padding = 40;
        qrcode = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(qrcode)) {
            // Writes the code at full PNG quality into the app's cache dir, where Gallery can open
            // it by path.
            new QRCodeCreator().createQRCode(config).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private File background(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Files.copy without options fails if the target exists, so each test copies a given name
        // at most once.
        Files.copy(server.store().resolve("files").resolve(name), file.toPath());
        return file;
    }

    /**
     * From the Template tab's custom row: pick both pictures and open the composer.
     */
    private CombineActivity compose(File back, String mime) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(1);
        // The second pager page creates the custom row only after the looper runs, hence the wait
        // before clicking it.
        TestSupport.until(() -> main.findViewById(R.id.rl_fragment_template_custom) != null);
        main.findViewById(R.id.rl_fragment_template_custom).performClick();
        // Robolectric records started activities without launching them, so the intent is replayed
        // into a new TemplateActivity by hand.
        Intent make = shadowOf(main).getNextStartedActivity();
        TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class, make).setup().get();
        template.findViewById(R.id.tv_activity_template_make).performClick();
        // Making before any pick must give the toast for the missing code picture.
        assertEquals("请选择二维码", ShadowToast.getTextOfLatestToast());

        // PictureSelector ignores a second open within a double-tap's time
        Thread.sleep(1000);
        // The first pick goes through the app's explanation dialog, its positive button, and then
        // the system request answered as granted. The background pick later reuses that grant and
        // needs none of these steps.
        template.findViewById(R.id.img_activity_template_qrcode).performClick();
        TestSupport.idle();
        DialogFragment explain = (DialogFragment) template.getSupportFragmentManager().findFragmentByTag("dialog_request_permission");
        ((android.app.AlertDialog) explain.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.answerPermissions(template, true);
        // Delivers the code picture to the selector's listener as a content address, as if chosen
        // in the gallery.
        Gallery.answer(qrcode, "image/png");
        // With only the code picked, the toast must now ask for the background.
        template.findViewById(R.id.tv_activity_template_make).performClick();
        assertEquals("请选择底图", ShadowToast.getTextOfLatestToast());
        // PictureSelector ignores a second open within a double-tap's time
        Thread.sleep(1000);
        template.findViewById(R.id.img_activity_template_back).performClick();
        Gallery.answer(back, mime);
        template.findViewById(R.id.tv_activity_template_make).performClick();
        // With both pictures chosen, making starts the composer, whose intent is checked and then
        // replayed.
        Intent combine = shadowOf(template).getNextStartedActivity();
        assertEquals(CombineActivity.class.getName(), combine.getComponent().getClassName());

        CombineActivity activity = Robolectric.buildActivity(CombineActivity.class, combine).setup().get();
        StickerView sticker = activity.findViewById(R.id.sticker_activity_combine);
        // The composer places the code picture asynchronously, and one item in the bank means the
        // sticker is on the canvas.
        TestSupport.until(() -> sticker.getBank().size() == 1);
        return activity;
    }

    private static void touch(StickerView view, int action, float x, float y) {
        // Uses the current uptime as both the down time and the event time. The event is recycled
        // afterwards because MotionEvent.obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(StickerView view, float x, float y, float dx, float dy) {
        // Down, two moves at half and full offset, then up at the end. For example, starting at
        // (100,100) with an offset of (-10,8), the moves land at (95,104) and (90,108).
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * Saves the composition and returns the stored result.
     */
    private static String save(CombineActivity activity) {
        TextView confirm = activity.findViewById(R.id.tv_layout_title_confirm);
        // The title's confirm button must carry the save label before it is clicked.
        assertEquals("保存", confirm.getText().toString());
        confirm.performClick();
        Intent progress = shadowOf(activity).getNextStartedActivity();
        // The progress intent is expected to carry type 1. viewResult then runs it and returns the
        // path of the saved picture.
        assertEquals(1, progress.getIntExtra("type", 0));
        return TemplateTest.viewResult(progress, 2);
    }

    @Test
    public void gesturesAndBarsPlaceTheCodeAndSaveComposesItOnThePicture() throws Exception {
        CombineActivity activity = compose(background("back-static.png"), "image/png");
        StickerView sticker = activity.findViewById(R.id.sticker_activity_combine);
        EditorItem item = sticker.getBank().get(0);
        SeekBar rotate = activity.findViewById(R.id.sb_activity_combine_rotate);
        SeekBar scale = activity.findViewById(R.id.sb_activity_combine_scale);

        // A copy keeps the starting position, because the later comparisons read the box again
        // after the drag.
        RectF box = new RectF(item.getHelperBox());
        drag(sticker, box.centerX(), box.centerY(), -10, 8);
        // A half-pixel tolerance allows for rounding in the sticker's move.
        assertEquals(box.centerX() - 10, item.getHelperBox().centerX(), 0.5f);
        assertEquals(box.centerY() + 8, item.getHelperBox().centerY(), 0.5f);

        RectF handle = new RectF(item.getRotateRect());
        // For a handle at offset (hx, hy) from the centre, the target (cx - hy, cy + hx) is that
        // offset turned 90°. For example, centre (100,100) and handle (140,100) give target
        // (100,140), so the drag is (-40, +40).
        float cx = item.getHelperBox().centerX(), cy = item.getHelperBox().centerY();
        // turn the handle a quarter round about the centre, at the same distance
        drag(sticker, handle.centerX(), handle.centerY(), cx - (handle.centerY() - cy) - handle.centerX(), cy + (handle.centerX() - cx) - handle.centerY());
        // After the quarter turn, the rotate bar must read 90 within one step.
        assertEquals(90, rotate.getProgress(), 1);
        // The scale reading after the turn is the baseline for the next drag.
        int quarter = scale.getProgress();
        handle = new RectF(item.getRotateRect());
        // then out to twice the distance: twice the scale
        drag(sticker, handle.centerX(), handle.centerY(), handle.centerX() - cx, handle.centerY() - cy);
        // Dragging by the handle's own offset from the centre doubles its distance, for example
        // from 40 to 80 px, so the scale bar must double within 2.
        assertEquals(2 * quarter, scale.getProgress(), 2);

        // The listeners are called directly with fromUser true, as a user's slide would call them.
        // Turning back to 0 is checked on the item itself.
        shadowOf(rotate).getOnSeekBarChangeListener().onProgressChanged(rotate, 0, true);
        assertEquals(0, item.getRotate(), 0.01f);
        // The scale is also set through its listener, so the save below works from a known size.
        shadowOf(scale).getOnSeekBarChangeListener().onProgressChanged(scale, 60, true);

        String path = save(activity);
        Bitmap result = BitmapUtils.getBitmap(activity, path);
        assertEquals(240, result.getWidth());
        // The saved picture must be 240 pixels wide, and the composited code must still decode to
        // its text.
        assertEquals("自定义", ScanUtil.decodeWithBitmap(activity, result, null)[0].getOriginalValue());
    }

    @Test
    public void aGifBackgroundGivesAGifWithTheCodeOnEveryFrame() throws Exception {
        CombineActivity activity = compose(background("back-gif.gif"), "image/gif");
        String path = save(activity);
        // The stored result is parsed as a URI and read through the content resolver.
        GifDrawable gif = new GifDrawable(activity.getContentResolver(), Uri.parse(path));
        assertEquals(3, gif.getNumberOfFrames());
        // Each of the 3 frames must carry a readable code, not only the first.
        for (int i = 0; i < 3; i++) {
            assertEquals("自定义", ScanUtil.decodeWithBitmap(activity, gif.seekToFrameAndGet(i), null)[0].getOriginalValue());
        }
    }

    @Test
    public void aGifBackgroundGoneBeforeSavingShowsTheFailure() throws Exception {
        File back = background("back-gif.gif");
        CombineActivity activity = compose(back, "image/gif");
        // The background file is removed after the composer has loaded it but before saving, so
        // saving has to run without it.
        assertTrue(back.delete());
        activity.findViewById(R.id.tv_layout_title_confirm).performClick();
        Intent progress = shadowOf(activity).getNextStartedActivity();
        // The progress intent is replayed by hand. Its go button becomes visible once the work
        // ends, and the test polls for that before checking the failure label.
        TemplateProgressActivity combining = Robolectric.buildActivity(TemplateProgressActivity.class, progress).setup().get();
        TextView go = combining.findViewById(R.id.tv_dialog_generate_go);
        TestSupport.until(() -> go.getVisibility() == TextView.VISIBLE);
        assertEquals("保存失败", go.getText().toString());
    }

    @Test
    public void theDeleteHandleRemovesTheCode() throws Exception {
        CombineActivity activity = compose(background("back-static.png"), "image/png");
        StickerView sticker = activity.findViewById(R.id.sticker_activity_combine);
        // Down and up at the centre of the delete handle, with no move in between, must remove the
        // single item from the bank.
        RectF delete = sticker.getBank().get(0).getDeleteRect();
        touch(sticker, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY());
        touch(sticker, MotionEvent.ACTION_UP, delete.centerX(), delete.centerY());
        assertEquals(0, sticker.getBank().size());
    }
}
