/*
 * Robolectric tests of code making in EditActivity, whose ViewPager holds an editor page and a
 * style page. Confirming an editor turns its fields into one text and moves to page 1, where that
 * text becomes the code. There the parse button decodes the current code and toasts the result,
 * which the tests compare with the expected text. Saving goes from a storage-permission
 * explanation, through the grant, to GenerateActivity, a stored record and ShareActivity. The
 * style tests change each tab and check that the bitmap is redrawn and still decodes.
 */
package com.brivaza.qrcode.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.bean.QrcodeRecordBean;
import com.brivaza.qrcode.db.QrcodeRecordDao;
import com.brivaza.qrcode.ui.activity.EditActivity;
import com.brivaza.qrcode.ui.activity.GenerateActivity;
import com.brivaza.qrcode.ui.activity.ShareActivity;
import com.brivaza.qrcode.features.colorpicker.ColorPickerDialog;
import com.brivaza.qrcode.ui.fragment.QrcodeStyleFragment;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.google.android.material.tabs.TabLayout;
import com.huawei.hms.hmsscankit.ScanUtil;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the decoding, getPixel and
 * sameAs checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, giving it a stub server with StartTest.noAds applied, as in the
        // other screen tests.
        StartTest.noAds(TestSupport.server());
    }

    private static EditActivity edit(String type) {
        // The name extra picks the editor page. setup() takes the activity through create, start
        // and resume, so its views exist when this returns.
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("name", type)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        // Puts the cursor at the end of the new text, where typing would have left it.
        edit.setText(text);
        edit.setSelection(text.length());
    }

    /**
     * Fills one editor, confirms, and reads the code on the style page back with "识别".
     */
    private static void assertEditorMakes(String type, Consumer<Activity> fill, int confirm, String expected) {
        EditActivity activity = edit(type);
        fill.accept(activity);
        activity.findViewById(confirm).performClick();
        // Page 1 is the style page. The type string is also the assertion message, so a failure
        // names the editor.
        assertEquals(type, 1, ((ViewPager) activity.findViewById(R.id.vp_activty_edit)).getCurrentItem());
        activity.findViewById(R.id.tv_edit_parse).performClick();
        assertEquals(type, expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachEditorHandsItsTextToTheStylePage() {
        assertEditorMakes("文本", a -> type(a, R.id.edit_fragment_default, "你好 QR"), R.id.tv_fragment_default_confirm, "你好 QR");
        // The card editor joins its four fields on separate labelled lines, in the order name,
        // phone, work, address.
        assertEditorMakes("名片", a -> {
            type(a, R.id.edit_fragment_card_name, "张三");
            type(a, R.id.edit_fragment_card_phone, "10000");
            type(a, R.id.edit_fragment_card_work, "示例公司");
            type(a, R.id.edit_fragment_card_address, "示例路1号");
        }, R.id.tv_fragment_card_confirm, "姓名：张三\n电话：10000\n工作：示例公司\n地址：示例路1号");
        assertEditorMakes("电话", a -> type(a, R.id.edit_fragment_phone, "021-5555 0101"), R.id.tv_fragment_phone_confirm, "电话：021-5555 0101");
        assertEditorMakes("地址", a -> {
            type(a, R.id.edit_fragment_address_province, "甲省");
            type(a, R.id.edit_fragment_address_city, "乙市");
            type(a, R.id.edit_fragment_address_area, "丙区");
            type(a, R.id.edit_fragment_address_detail, "丁路");
        }, R.id.tv_fragment_address_confirm, "甲省乙市丙区丁路");
        // The http button inserts the scheme first, and append adds the rest after it, giving the
        // full address expected.
        assertEditorMakes("网址", a -> {
            a.findViewById(R.id.tv_fragment_site_http).performClick();
            ((EditText) a.findViewById(R.id.edit_fragment_site)).append("bakery.example/menu");
        }, R.id.tv_fragment_site_confirm, "http://bakery.example/menu");
        // The email button adds its domain to the typed name, so the expected text is the name, an
        // @ and that domain.
        assertEditorMakes("邮箱", a -> {
            type(a, R.id.edit_fragment_email, "someone");
            a.findViewById(R.id.tv_fragment_email_qq).performClick();
        }, R.id.tv_fragment_email_confirm, "someone@qq.com");
        assertEditorMakes("公众号", a -> type(a, R.id.edit_fragment_gzh, "示例号"), R.id.tv_fragment_gzh_confirm, "公众号：示例号");
        // The wifi text has the form WIFI:T:…;P:…;S:…; with type first, then password, then
        // network name.
        assertEditorMakes("wifi", a -> {
            type(a, R.id.edit_fragment_wifi_name, "home");
            type(a, R.id.edit_fragment_wifi_pwd, "secret");
            a.findViewById(R.id.rb_fragment_wifi_wpa2).performClick();
        }, R.id.tv_fragment_wifi_confirm, "WIFI:T:WPA2;P:secret;S:home;");
        // Semicolons, colons and commas in the password and name are escaped with a backslash. For
        // example, p;w:d becomes p\;w\:d and the comma in the name becomes \,. Each \\ in the Java
        // literal is one backslash.
        assertEditorMakes("wifi", a -> {
            type(a, R.id.edit_fragment_wifi_name, "咖啡馆,2F");
            type(a, R.id.edit_fragment_wifi_pwd, "p;w:d");
            a.findViewById(R.id.rb_fragment_wifi_wpa2).performClick();
        }, R.id.tv_fragment_wifi_confirm, "WIFI:T:WPA2;P:p\\;w\\:d;S:咖啡馆\\,2F;");
    }

    @Test
    public void emptyTextStaysOnTheEditorAndTheSiteButtonsCopyAndPaste() {
        EditActivity activity = edit("网址");
        // With nothing typed, confirm only toasts and the pager stays on page 0.
        activity.findViewById(R.id.tv_fragment_site_confirm).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_activty_edit)).getCurrentItem());

        type(activity, R.id.edit_fragment_site, "http://a.example");
        activity.findViewById(R.id.tv_fragment_site_copy).performClick();
        assertEquals("已成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Clearing after copying proves that paste brings the text back from the clipboard rather
        // than it staying in the field.
        activity.findViewById(R.id.img_fragment_site_clear).performClick();
        activity.findViewById(R.id.tv_fragment_site_paste).performClick();
        assertEquals("http://a.example", ((EditText) activity.findViewById(R.id.edit_fragment_site)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://a.example", clipboard.getText().toString());
    }

    @Test
    public void saveAsksForStorageThenSavesRecordsAndShares() {
        EditActivity activity = edit("文本");
        type(activity, R.id.edit_fragment_default, "保存我");
        activity.findViewById(R.id.tv_fragment_default_confirm).performClick();
        // Save first needs storage. After an idle, the explanation dialog is found by its tag. Its
        // positive button leads to the system request, which answerPermissions grants.
        activity.findViewById(R.id.tv_edit_save).performClick();
        TestSupport.idle();
        DialogFragment explain = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_request_permission");
        ((android.app.AlertDialog) explain.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.answerPermissions(activity, true);
        Intent generate = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenerateActivity.class.getName(), generate.getComponent().getClassName());

        // The go button turning visible marks the end of generation. Only then is exactly one
        // record, with operateType 0, expected, and its image path must load back as a bitmap.
        GenerateActivity saving = Robolectric.buildActivity(GenerateActivity.class, generate).setup().get();
        TextView go = saving.findViewById(R.id.tv_dialog_generate_go);
        TestSupport.until(() -> go.getVisibility() == TextView.VISIBLE);
        assertEquals("立即查看", go.getText().toString());
        List<QrcodeRecordBean> records = new QrcodeRecordDao().getQrcodeRecord();
        assertEquals(1, records.size());
        assertEquals(0, records.get(0).getOperateType());
        Bitmap saved = BitmapUtils.getBitmap(saving, records.get(0).getImagePath());
        assertNotNull(saved);

        go.performClick();
        Intent share = shadowOf(saving).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // A long press on the shown code decodes it and toasts the text, which must still be what
        // was typed.
        shareActivity.findViewById(R.id.img_activity_share_qrcode).performLongClick();
        assertEquals("保存我", ShadowToast.getTextOfLatestToast());
        shareActivity.findViewById(R.id.img_activity_share_share).performClick();
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button starts a chooser that wraps the send intent, and the send intent's
        // stream extra must equal the record's image path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(records.get(0).getImagePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void theStylePageRedrawsThePreviewOnEveryChange() {
        EditActivity activity = edit("文本");
        type(activity, R.id.edit_fragment_default, "样式");
        activity.findViewById(R.id.tv_fragment_default_confirm).performClick();
        TestSupport.idle();
        // The style page is found by scanning the attached fragments. If none is a
        // QrcodeStyleFragment, style stays null and the test fails at its first use.
        QrcodeStyleFragment style = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof QrcodeStyleFragment) style = (QrcodeStyleFragment) f;
        }
        TabLayout tabs = activity.findViewById(R.id.tab_qrcode_style);
        assertEquals(5, tabs.getTabCount());
        // An immutable copy keeps the starting pixels for the comparison after the outer-style
        // change, whatever the fragment later does with its own bitmap.
        Bitmap before = style.getBitmapQRCode().copy(Bitmap.Config.ARGB_8888, false);
        // the preview shows the whole code
        View preview = activity.findViewById(R.id.preview_qrcode_style);
        assertEquals(preview.getWidth(), preview.getHeight());
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // The white fill plays the part of the window behind the preview, so transparent areas
        // read as light when decoded.
        shown.eraseColor(Color.WHITE);
        // the creator's first draw makes its own bitmap; the window draws again, and so does this
        preview.draw(new Canvas(shown));
        preview.draw(new Canvas(shown));
        assertEquals("样式", ScanUtil.decodeWithBitmap(activity, shown, null)[0].getOriginalValue());

        // Each tab change is followed by an idle so the new page is laid out before its views are
        // looked up.
        tabs.getTabAt(1).select();
        TestSupport.idle();
        // only the chosen tab is underlined
        for (int i = 0; i < 5; i++) {
            View line = tabs.getTabAt(i).getCustomView().findViewById(R.id.indicator_item_qrcode_style_title);
            // getCurrent gives the drawable in use for the line's background: the primary color on
            // tab 1 and transparent on the other four tabs.
            assertEquals(i == 1 ? activity.getColor(R.color.color_primary) : Color.TRANSPARENT,
                    ((ColorDrawable) line.getBackground().getCurrent()).getColor());
        }
        RecyclerView outer = activity.findViewById(R.id.recycler_qr_style_outer);
        TestSupport.until(() -> outer.findViewHolderForAdapterPosition(1) != null);
        assertEquals(6, outer.getAdapter().getItemCount());
        // Choosing outer style 1 of 6 must change the image while it still decodes to the same
        // text.
        outer.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_qrcode_detect_style).performClick();
        Bitmap oval = style.getBitmapQRCode();
        assertTrue(!oval.sameAs(before));
        assertEquals("样式", ScanUtil.decodeWithBitmap(activity, oval, null)[0].getOriginalValue());

        tabs.getTabAt(0).select();
        TestSupport.idle();
        activity.findViewById(R.id.ll_qr_color_foreground).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        RecyclerView swatches = picker.findViewById(R.id.recycler_dialog_color_picker);
        TestSupport.until(() -> swatches.findViewHolderForAdapterPosition(2) != null);
        assertEquals(20, swatches.getAdapter().getItemCount());
        // Swatch 2 of 20 is picked and saved. The chosen color is then read back from the
        // foreground color view rather than fixed in the test.
        swatches.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.view_item_dialog_color_picker).performClick();
        picker.findViewById(R.id.img_dialog_color_picker_save).performClick();
        int chosen = ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.color_qr_color_foreground).getBackground()).getColor();
        // The chosen color must appear in the code, either at pixel (0,0) or at a point found by
        // hasColor's sampling.
        assertTrue(style.getBitmapQRCode().getPixel(0, 0) == chosen || hasColor(style.getBitmapQRCode(), chosen));

        tabs.getTabAt(3).select();
        TestSupport.idle();
        // Confirming the text tab with no logo text only toasts.
        activity.findViewById(R.id.tv_qr_text_confirm).performClick();
        assertEquals("请输入logo文字", ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(4).select();
        TestSupport.idle();
        // Padding is clamped to 50, both when 80 is typed and when 99999999999 is set, which is
        // beyond Integer.MAX_VALUE (2147483647).
        type(activity, R.id.edit_qr_other_padding, "80");
        assertEquals("50", ((EditText) activity.findViewById(R.id.edit_qr_other_padding)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_qr_other_padding)).setText("99999999999");
        assertEquals("50", ((EditText) activity.findViewById(R.id.edit_qr_other_padding)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_qr_other_size)).setText("99999999999");
        assertEquals("1000", ((EditText) activity.findViewById(R.id.edit_qr_other_size)).getText().toString());
        type(activity, R.id.edit_qr_other_size, "500");
        assertEquals(500, style.getBitmapQRCode().getWidth());
        activity.findViewById(R.id.tv_edit_parse).performClick();
        assertEquals("样式", ShadowToast.getTextOfLatestToast());

        // a tap on 返回 closes the screen
        View back = activity.findViewById(R.id.img_activity_edit_return);
        // The tap goes through the decor view at the centre of the back icon, so the window's
        // normal touch handling has to deliver it to the view.
        int[] at = new int[2];
        back.getLocationInWindow(at);
        float x = at[0] + back.getWidth() / 2f, y = at[1] + back.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one short tap.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingAPictureExplainsFirstWhileTheStorageIsNotGranted() {
        // Only the camera is granted and storage stays denied, which is why both picture pickers
        // below first show an explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        EditActivity activity = edit("文本");
        type(activity, R.id.edit_fragment_default, "图片");
        activity.findViewById(R.id.tv_fragment_default_confirm).performClick();
        TestSupport.idle();
        activity.findViewById(R.id.ll_qr_color_image).performClick();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first dialog is dismissed so the second check sees a newly shown dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ((TabLayout) activity.findViewById(R.id.tab_qrcode_style)).getTabAt(2).select();
        TestSupport.idle();
        activity.findViewById(R.id.tv_qr_logo_choose).performClick();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Samples every third pixel in each direction, so a 500×500 image gives 167×167 = 27,889
     * checks. Only an exact ARGB match counts, and areas under 3 px across can fall between
     * samples.
     */
    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x += 3) {
            for (int y = 0; y < bitmap.getHeight(); y += 3) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }
}
