/*
 * Robolectric tests of the template features. They cover the template tab's list filled from
 * templates.json and opening a template in its content editor. They combine text with a static or
 * a GIF template through TemplateProgressActivity into a stored record and ShareActivity, and they
 * cover the cached-background manager and the upload of a new template. The helpers chain:
 * openTemplate builds MainActivity and taps row n; progress takes that intent through the editor
 * and the storage permission and returns the combine intent; viewResult runs the combine screen
 * and checks the newest record; combine joins them. progress also hands the cached background to a
 * callback, so a test can damage it before combining. Results are checked by decoding their QR
 * codes with ScanUtil.
 */
package com.brivaza.qrcode.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.bean.QrcodeRecordBean;
import com.brivaza.qrcode.db.QrcodeRecordDao;
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.ShareActivity;
import com.brivaza.qrcode.ui.activity.TemplateContentActivity;
import com.brivaza.qrcode.ui.activity.TemplateManageActivity;
import com.brivaza.qrcode.ui.activity.TemplateProgressActivity;
import com.brivaza.qrcode.ui.activity.TemplateUploadActivity;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hms.hmsscankit.ScanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import pl.droidsonroids.gif.GifDrawable;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        StartTest.noAds(server);
    }

    /**
     * Page 1 of the main pager holds the template fragment; its RecyclerView exists only once that
     * page is created, hence the wait.
     */
    private static RecyclerView templateList(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(1);
        TestSupport.until(() -> main.findViewById(R.id.recycler_fragment_template) != null);
        return main.findViewById(R.id.recycler_fragment_template);
    }

    /**
     * Opens the n-th template of the list as a tap would.
     */
    private static Intent openTemplate(int n) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = templateList(main);
        // Rows are bound after layout, so the tap waits until row n has a view holder.
        TestSupport.until(() -> list.findViewHolderForAdapterPosition(n) != null);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        // Read from the application's shadow, not from main, since the tap comes from a row inside
        // the fragment.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theTemplateTabListsTheServersTemplatesAndNeedsTheNetworkToOpenOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = templateList(main);
        // The server's templates.json holds two entries, and the list must show both.
        TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View title = main.findViewById(R.id.tv_fragment_template_title);
        // The title must stretch to its parent's full width.
        assertEquals(((View) title.getParent()).getWidth(), title.getWidth());

        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // Offline, tapping a template shows the network toast and starts no activity.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSupport.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("当前功能需下载网络素材，请连接网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the network back, row 1 opens the content editor.
        shadowOf(manager).setActiveNetworkInfo(network);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(TemplateContentActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The tapped template is left in BaseApplication under the key "template", and row 1's
        // strategy has backType 1.
        assertEquals(1, ((QrcodeTemplateStrategy) BaseApplication.getData("template")).backType);

        // An empty array on the server makes a new template tab show the no-data toast.
        server.write("templates.json", new JsonArray());
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        templateList(empty);
        TestSupport.until(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The text editor of the template, its confirm, the storage permission and the combine.
     */
    private static String combine(int n, String text) {
        // A no-op callback leaves the cached background as downloaded; operate type 1 is expected
        // on the record.
        return viewResult(progress(n, text, cache -> { }), 1);
    }

    /**
     * Up to the combine screen; the cached background can be changed on the way.
     */
    private static Intent progress(int n, String text, Consumer<File> cached) {
        Intent content = openTemplate(n);
        TemplateContentActivity activity = Robolectric.buildActivity(TemplateContentActivity.class, content).setup().get();
        // Backgrounds are cached under "template" in the app's external files directory.
        File cache = new File(activity.getExternalFilesDir(""), "template");
        // Waits until the cache holds exactly one file and that file does not end in ".tmp".
        TestSupport.until(() -> cache.list() != null && cache.list().length == 1 && !cache.list()[0].endsWith(".tmp"));
        // The callback runs before confirm, so any change to the file is in place before combining
        // reads it.
        cached.accept(cache.listFiles()[0]);
        activity.findViewById(R.id.tv_fragment_default_confirm).performClick();
        // Confirming with empty text is refused with a toast, and nothing is started.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_fragment_default)).setText(text);
        activity.findViewById(R.id.tv_fragment_default_confirm).performClick();
        // The storage permission is granted on the second confirm, after which the combine screen
        // starts.
        TestSupport.answerPermissions(activity, true);
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateProgressActivity.class.getName(), progress.getComponent().getClassName());
        return progress;
    }

    /**
     * Runs the combine screen to its "立即查看", which opens the result; checks the stored record.
     */
    static String viewResult(Intent progress, int recordType) {
        // Returns the stored image path, which callers decode and check.
        TemplateProgressActivity combining = Robolectric.buildActivity(TemplateProgressActivity.class, progress).setup().get();
        TextView go = combining.findViewById(R.id.tv_dialog_generate_go);
        // The button becomes visible only when combining ends, whether it succeeded or failed.
        TestSupport.until(() -> go.getVisibility() == TextView.VISIBLE);
        assertEquals("立即查看", go.getText().toString());
        go.performClick();
        Intent share = shadowOf(combining).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Record 0 must carry the given operate type and the same image path as the ShareActivity
        // extra.
        List<QrcodeRecordBean> records = new QrcodeRecordDao().getQrcodeRecord();
        assertEquals(recordType, records.get(0).getOperateType());
        assertEquals(share.getStringExtra("imagePath"), records.get(0).getImagePath());
        return records.get(0).getImagePath();
    }

    @Test
    public void aStaticTemplateGivesAPictureWithTheCodeOnIt() {
        String path = combine(0, "静态模板");
        Bitmap result = BitmapUtils.getBitmap(RuntimeEnvironment.getApplication(), path);
        // The static result is 240 pixels wide and its code decodes back to the entered text.
        assertEquals(240, result.getWidth());
        assertEquals("静态模板", ScanUtil.decodeWithBitmap(RuntimeEnvironment.getApplication(), result, null)[0].getOriginalValue());
    }

    /**
     * The GIF template combines by mask: dark modules show the dark frames, light ones its areaColor.
     */
    @Test
    public void aGifTemplateGivesAGifWithTheCodeOnEveryFrame() throws Exception {
        // The template in row 1 gives a GIF: three frames, each 160 pixels wide.
        String path = combine(1, "动态");
        GifDrawable gif = new GifDrawable(RuntimeEnvironment.getApplication().getContentResolver(), Uri.parse(path));
        assertEquals(3, gif.getNumberOfFrames());
        for (int i = 0; i < 3; i++) {
            Bitmap frame = gif.seekToFrameAndGet(i);
            assertEquals(160, frame.getWidth());
            assertEquals("动态", ScanUtil.decodeWithBitmap(RuntimeEnvironment.getApplication(), frame, null)[0].getOriginalValue());
            // the moving square of the background stays
            assertTrue(!close(frame.getPixel(20 + 40 * i, 20), 0xFF1A237E));
            // The square moves 40 pixels per frame: at frame 0 the point (20, 20) is not this
            // colour and (60, 20) is; at frame 2, (100, 20) is not and (20, 20) is.
            assertTrue(close(frame.getPixel(20 + 40 * ((i + 1) % 3), 20), 0xFF1A237E));
        }
    }

    @Test
    public void aDamagedCachedGifShowsTheFailure() {
        // The cached GIF is overwritten with bytes that are no image before confirming.
        Intent progress = progress(1, "动态", file -> {
            try {
                Files.write(file.toPath(), "damaged".getBytes());
            } catch (java.io.IOException e) {
                // Consumer.accept cannot throw a checked exception, so the IOException is wrapped.
                throw new AssertionError(e);
            }
        });
        TemplateProgressActivity combining = Robolectric.buildActivity(TemplateProgressActivity.class, progress).setup().get();
        TextView go = combining.findViewById(R.id.tv_dialog_generate_go);
        TestSupport.until(() -> go.getVisibility() == TextView.VISIBLE);
        // A failed combine shows this failure text on the same button instead of the view text.
        assertEquals("保存 失败", go.getText().toString());
    }

    private static boolean close(int a, int b) {
        // Sums the absolute red, green and blue differences, ignoring alpha; for example
        // 0xFF1A237E against 0xFF1A2380 gives 0 + 0 + 2 = 2, below 40, so the two count as close.
        return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff)) + Math.abs((a & 0xff) - (b & 0xff)) < 40;
    }

    @Test
    public void managingListsTheCachedBackgroundsAndDeletesThem() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "template");
        cache.mkdirs();
        // Two backgrounds and one ".tmp" file are placed in the cache before the manager opens.
        Files.write(new File(cache, "a").toPath(), new byte[]{1});
        Files.write(new File(cache, "b").toPath(), new byte[]{2});
        Files.write(new File(cache, "c.tmp").toPath(), new byte[]{3});
        TemplateManageActivity activity = Robolectric.buildActivity(TemplateManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_template_manage);
        // The ".tmp" file is left out of the list, so two rows remain.
        assertEquals(2, list.getAdapter().getItemCount());
        TestSupport.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_item_template_manage_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting a row removes its file too: the background left and "c.tmp" remain.
        assertEquals(2, cache.list().length);
    }

    /**
     * Taps the picker view, grants its permission and passes the file, as image/png, to
     * Gallery.answer.
     */
    private static void pick(TemplateUploadActivity activity, int view, File file) {
        activity.findViewById(view).performClick();
        TestSupport.answerPermissions(activity, true);
        com.brivaza.qrcode.Gallery.answer(file, "image/png");
    }

    @Test
    public void anUploadedTemplateIsListedWithItsSettings() throws Exception {
        // Installed before the activity is built.
        com.brivaza.qrcode.Gallery.install();
        TemplateUploadActivity activity = Robolectric.buildActivity(TemplateUploadActivity.class).setup().get();
        File cover = new File(activity.getCacheDir(), "cover.png");
        File back = new File(activity.getCacheDir(), "back.png");
        // The cover and background images are copied from the server's store into the cache
        // directory and picked from there.
        Files.copy(server.store().resolve("files/cover-static.png"), cover.toPath());
        Files.copy(server.store().resolve("files/back-static.png"), back.toPath());
        pick(activity, R.id.img_template_upload_titlepage, cover);
        // PictureSelector ignores a second open within a double-tap's time
        Thread.sleep(1000);
        pick(activity, R.id.img_template_upload_background, back);
        ((EditText) activity.findViewById(R.id.edit_template_upload_theme)).setText("上传");
        ((EditText) activity.findViewById(R.id.edit_template_upload_size)).setText("90");
        ((EditText) activity.findViewById(R.id.edit_template_upload_xoffset)).setText("-5");
        // Waits for the picked background to be copied to download/back.png under the external
        // files directory.
        TestSupport.until(() -> new File(activity.getExternalFilesDir(""), "download/back.png").exists());
        TestSupport.settle();
        activity.findViewById(R.id.bt_template_upload_confirm).performClick();
        TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // The upload is appended as the third entry after the two already there.
        JsonArray templates = server.read("templates.json").getAsJsonArray();
        assertEquals(3, templates.size());
        JsonObject added = templates.get(2).getAsJsonObject();
        assertEquals("上传", added.get("category").getAsString());
        assertEquals(90, added.get("qrcodeSize").getAsInt());
        assertEquals(-5, added.get("offsetX").getAsInt());
        // untouched, the level sent is the one the screen shows checked: 最低
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_template_upload_error_lowest)).isChecked());
        // The level sent is the one shown checked, as "L" inside the JSON string qrcodeConfigStr.
        assertTrue(added.get("qrcodeConfigStr").getAsString().contains("\"errorGrade\":\"L\""));
        activity.findViewById(R.id.rb_template_upload_error_high).performClick();
        // The toast count is taken before the second confirm, so the wait below sees a new toast
        // even if its text is the same.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.bt_template_upload_confirm).performClick();
        TestSupport.until(() -> ShadowToast.shownToastCount() > shown);
        templates = server.read("templates.json").getAsJsonArray();
        // The second upload, with the high level chosen, is the fourth entry and carries "H".
        assertTrue(templates.get(3).getAsJsonObject().get("qrcodeConfigStr").getAsString().contains("\"errorGrade\":\"H\""));
        // backImageAddress names a file under the store's "files" directory; its bytes equal the
        // picked background, and it must decode as a bitmap.
        byte[] stored = Files.readAllBytes(server.store().resolve("files").resolve(added.get("backImageAddress").getAsString()));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(back.toPath()), stored));
        assertFalse(BitmapFactory.decodeByteArray(stored, 0, stored.length) == null);

        // an area colour without its # is refused, and the progress closes
        activity.findViewById(R.id.rb_template_upload_combine_xfermode).performClick();
        ((EditText) activity.findViewById(R.id.edit_template_upload_areacolor)).setText("FFE0B2");
        // The colour without "#" is refused with a toast and the progress dialog closes.
        activity.findViewById(R.id.bt_template_upload_confirm).performClick();
        assertEquals("颜色应该以 # 开始", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.settle();
        // The refused upload adds nothing: still four entries.
        assertEquals(4, server.read("templates.json").getAsJsonArray().size());
    }
}
