/*
 * Robolectric tests of the mine tab and the screens it opens: the record list, feedback, settings,
 * the teen-mode password, and the agreement, share and rating rows. mine() builds MainActivity,
 * moves to tab 2 and waits for its rows to exist. open() clicks a row and returns the intent that
 * main started, which tests pass to buildActivity to run the target screen. Each test gets a fresh
 * stub server in setUp. The feedback test reads back what the server stored.
 */
package com.brivaza.qrcode.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.bean.QrcodeRecordBean;
import com.brivaza.qrcode.db.QrcodeRecordDao;
import com.brivaza.qrcode.dialogs.UpdateDialog;
import com.brivaza.qrcode.ui.activity.FeedbackActivity;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.ProtocolActivity;
import com.brivaza.qrcode.ui.activity.RecordActivity;
import com.brivaza.qrcode.ui.activity.SettingActivity;
import com.brivaza.qrcode.ui.activity.ShareActivity;
import com.brivaza.qrcode.ui.activity.TemplateManageActivity;
import com.brivaza.qrcode.utils.GlideCatchUtil;
import com.brivaza.qrcode.utils.SaveUtils;
import com.brivaza.qrcode.utils.TeenUtils;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        StartTest.noAds(server);
    }

    /**
     * Tab 2 is the mine page. Its rows exist only once that page's fragment is created, hence the
     * wait.
     */
    private static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(2);
        TestSupport.until(() -> main.findViewById(R.id.rl_fragment_mine_record) != null);
        return main;
    }

    /**
     * Returns the next started intent, or null if the click started nothing.
     */
    private static Intent open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void recordsListNewestFirstSwipeToDeleteAndClearAll() throws Exception {
        // Saves three records with operate types 0, 1 and 2. The 5 ms sleeps place each save at a
        // later time, giving a definite newest-first order.
        QrcodeRecordDao dao = new QrcodeRecordDao();
        dao.saveQrcodeRecord("/missing/old.png", 0);
        Thread.sleep(5);
        dao.saveQrcodeRecord("/missing/mid.png", 1);
        Thread.sleep(5);
        dao.saveQrcodeRecord("/missing/new.png", 2);
        Intent records = open(mine(), R.id.rl_fragment_mine_record);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, records).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_activity_record);
        TestSupport.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is the last record saved (type 2) and row 2 the first (type 0), each shown with
        // its own label.
        assertEquals("自定义模板", ((TextView) first.findViewById(R.id.tv_item_record_type)).getText().toString());
        assertEquals("模板生成", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_record_type)).getText().toString());
        assertEquals("二维码制作", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_item_record_type)).getText().toString());

        // Tapping the newest row opens ShareActivity with that record's path. For operate type 2
        // the type extra is expected to be 1.
        first.findViewById(R.id.rl_item_record).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("/missing/new.png", share.getStringExtra("imagePath"));
        assertEquals(1, share.getIntExtra("type", 0));

        SwipeRevealLayout swipe = first.findViewById(R.id.swipe_item_record);
        View delete = first.findViewById(R.id.tv_item_record_delete);
        assertFalse(swipe.isOpened());
        // The drag starts 10 px inside the right edge and moves left by the delete button's width.
        // The intermediate 50 px move lets the layout see a drag before the release.
        float y = swipe.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, swipe.getWidth() - 10, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, swipe.getWidth() - 60, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, swipe.getWidth() - 10 - delete.getWidth(), y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, swipe.getWidth() - 10 - delete.getWidth(), y, 0));
        assertTrue(swipe.isOpened());
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting the opened row removes the newest record from both the database and the
        // adapter. The DAO also lists newest first, so mid comes first.
        delete.performClick();
        List<QrcodeRecordBean> left = dao.getQrcodeRecord();
        assertEquals(2, left.size());
        assertEquals("/missing/mid.png", left.get(0).getImagePath());
        assertEquals(2, list.getAdapter().getItemCount());

        // Clear-all asks first, and confirming empties both the database and the list.
        activity.findViewById(R.id.img_activity_record_confirm).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_dialog_delete_record_confirm).performClick();
        assertEquals(0, dao.getQrcodeRecord().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void feedbackNeedsContentAndPhoneAndReachesTheServer() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, open(mine(), R.id.rl_fragment_mine_feedback)).setup().get();
        EditText content = activity.findViewById(R.id.edit_feedback_content);
        content.setText("很好用");
        // The counter shows characters typed out of 300; the three characters give 3/300.
        assertEquals("3/300", ((TextView) activity.findViewById(R.id.tv_feedback_content_count)).getText().toString());
        activity.findViewById(R.id.tv_feedback_confirm).performClick();
        // The phone is checked on submit while content is filled, so this toast comes first.
        assertEquals("请填写电话", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_feedback_phone)).setText("10000");

        // Whitespace-only content is rejected with a toast that may arrive later, hence the wait,
        // and the screen must stay open.
        content.setText(" ");
        activity.findViewById(R.id.tv_feedback_confirm).performClick();
        TestSupport.until(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        content.setText("很好用");
        activity.findViewById(R.id.tv_feedback_confirm).performClick();
        // A valid submit reaches the stub server, toasts and finishes. The first stored entry must
        // hold both content and phone.
        TestSupport.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        JsonArray stored = server.read("feedback.json").getAsJsonArray();
        assertEquals("很好用", stored.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("10000", stored.get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void settingsShowTheVersionCheckUpdatesAndOpenTheSystemPage() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, open(mine(), R.id.rl_fragment_mine_setting)).setup().get();
        // The version shows as 1.0.5, and the cache size is a number followed by a unit from Byte
        // to GB.
        assertEquals("1.0.5", ((TextView) activity.findViewById(R.id.tv_activity_setting_version)).getText().toString());
        TextView cache = activity.findViewById(R.id.tv_activity_setting_cache);
        assertTrue(cache.getText().toString().matches("[0-9.]+(Byte|KB|MB|GB)"));
        activity.findViewById(R.id.rl_activity_setting_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0Byte", cache.getText().toString());
        // The label changes at once, but the image library's cache empties in the background, so
        // the test waits for its size to read 0Byte as well.
        TestSupport.until(() -> "0Byte".equals(GlideCatchUtil.getInstance().getCacheSize()));

        activity.findViewById(R.id.rl_activity_setting_version).performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // The permission row opens the system app-details page for this package.
        activity.findViewById(R.id.ll_about_permission).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.brivaza.qrcode", details.getData().toString());

        Switch service = activity.findViewById(R.id.switch_activity_setting);
        assertTrue(service.isChecked());
        // Unchecking the service switch asks first. The negative button puts the check back, and
        // the positive one stores false under state_custom_service.
        service.setChecked(false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(service.isChecked());
        service.setChecked(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(SaveUtils.getBoolean("state_custom_service", true));
    }

    /**
     * Idles so the dialog fragment shown by the switch is attached before it is looked up by tag.
     * With a password, it types it and taps confirm. With null, it only returns the dialog so the
     * caller can inspect or cancel it.
     */
    private static DialogFragment teenDialog(SettingActivity activity, String password) {
        TestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("updateTeenModel");
        View view = dialog.requireView();
        if (password != null) {
            ((EditText) view.findViewById(R.id.edit_dialog_psw)).setText(password);
            view.findViewById(R.id.tv_dialog_sure).performClick();
        }
        return dialog;
    }

    @Test
    public void teenModeSetsAPasswordThenNeedsIt() throws Exception {
        // the picture library's toasts keep 1.5 s apart
        Thread.sleep(1600);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch teen = activity.findViewById(R.id.switch_activity_teenager);
        teen.setChecked(true);
        // Turning teen mode on asks for a new password. Three digits are refused with a toast.
        // Four digits are accepted, turn the mode on and are stored under teen_psw.
        assertEquals("请设置密码", ((TextView) teenDialog(activity, null).requireView().findViewById(R.id.tv_dialog_psw_title)).getText().toString());
        teenDialog(activity, "123");
        assertEquals("密码不得小于4位数", ShadowToast.getTextOfLatestToast());
        teenDialog(activity, "1234");
        assertTrue(TeenUtils.Companion.getTeenModel());
        assertEquals("1234", SaveUtils.getString("teen_psw", ""));

        // the picture library's toasts keep 1.5 s apart
        Thread.sleep(1600);
        // Turning the mode off needs the stored password. A wrong one toasts and puts the switch
        // back on, with the mode unchanged.
        teen.setChecked(false);
        teenDialog(activity, "9999");
        assertEquals("密码验证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(teen.isChecked());
        assertTrue(TeenUtils.Companion.getTeenModel());

        teen.setChecked(false);
        // Cancelling the dialog also leaves the switch checked.
        teenDialog(activity, null).requireView().findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(teen.isChecked());

        teen.setChecked(false);
        // Only the matching password turns both the mode and the switch off.
        teenDialog(activity, "1234");
        assertFalse(TeenUtils.Companion.getTeenModel());
        assertFalse(teen.isChecked());
    }

    @Test
    public void agreementPagesShareAndRating() throws Exception {
        MainActivity main = mine();
        ProtocolActivity agreement = Robolectric.buildActivity(ProtocolActivity.class, open(main, R.id.rl_fragment_mine_protocol)).setup().get();
        WebView web = agreement.findViewById(R.id.web_activity_protocol);
        // The agreement is loaded as data with a base URL, and the wait is for that load. The page
        // must contain the welcome text and must not contain the other phrase checked.
        TestSupport.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("欢迎使用二维码生成器"));
        assertFalse(page.contains("本应用"));

        ProtocolActivity privacy = Robolectric.buildActivity(ProtocolActivity.class, open(main, R.id.rl_fragment_mine_privacy)).setup().get();
        // The privacy and teen pages load a URL instead of inline data.
        assertEquals("http://docs.example/static/projs/qrcode/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.web_activity_protocol)).getLastLoadedUrl());
        ProtocolActivity teen = Robolectric.buildActivity(ProtocolActivity.class, open(main, R.id.rl_fragment_mine_teenager)).setup().get();
        assertEquals("http://docs.example/static/projs/qrcode/teenager.html", shadowOf((WebView) teen.findViewById(R.id.web_activity_protocol)).getLastLoadedUrl());
        assertEquals(TemplateManageActivity.class.getName(), open(main, R.id.rl_fragment_mine_template).getComponent().getClassName());

        // The share text depends on SHARE_ADDRESS, so the test waits for it to be stored before
        // tapping share. The sent text must end with the share sentence and the download address.
        TestSupport.until(() -> !SaveUtils.getString("SHARE_ADDRESS", "").isEmpty());
        Intent chooser = open(main, R.id.rl_fragment_mine_share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("二维码生成器,快来试试吧！http://qrcode.example/download"));

        // On a second main activity the rating row must be visible, and it opens the market
        // details page for this package.
        MainActivity again = mine();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_fragment_mine_thumb).getVisibility());
        Intent market = open(again, R.id.rl_fragment_mine_thumb);
        assertEquals("market://details?id=com.brivaza.qrcode", market.getData().toString());
    }
}
