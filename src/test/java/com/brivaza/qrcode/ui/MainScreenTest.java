/*
 * Robolectric tests of the main screen, run against a stub server: the update dialog (optional,
 * forced or absent), the rating prompt on returning to the app, back navigation with an exit
 * confirmation, and the teen-mode night lock. setUp gets a server for each test and applies
 * StartTest.noAds to it. update() rewrites the server's update.json and only affects activities
 * built afterwards, so tests call it before buildActivity. Tests that call setHour change the
 * JVM's default time zone, and tearDown restores it.
 */
package com.brivaza.qrcode.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.dialogs.CommentDialog;
import com.brivaza.qrcode.dialogs.UpdateDialog;
import com.brivaza.qrcode.ui.activity.DetainmentActivity;
import com.brivaza.qrcode.ui.activity.FeedbackActivity;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.SettingActivity;
import com.brivaza.qrcode.utils.SaveUtils;
import com.brivaza.qrcode.utils.TeenUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;
    /**
     * JUnit creates a new instance for each test, before the test body runs, so this holds the
     * zone in force before setHour changes it. tearDown puts it back so a shifted zone does not
     * carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        StartTest.noAds(server);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads the server's update.json, overwrites only these three fields and writes it back. Tests
     * that never call it see the file as the server serves it.
     */
    private void update(int versionCode, int sincevsCode, String url) throws Exception {
        JsonObject update = server.read("update.json").getAsJsonObject();
        update.addProperty("versionCode", versionCode);
        update.addProperty("sincevsCode", sincevsCode);
        update.addProperty("downloadUrl", url);
        server.write("update.json", update);
    }

    private UpdateDialog waitForUpdateDialog() {
        // The dialog appears only once the update check answers, not during setup(), so this waits
        // for the latest dialog to be an UpdateDialog before casting it.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anOptionalUpdateDownloadsAndOpensTheInstaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialog dialog = waitForUpdateDialog();
        assertEquals("v1.0.6", ((TextView) dialog.findViewById(R.id.tv_dialog_update_version)).getText().toString());
        dialog.findViewById(R.id.bt_dialog_update_confirm).performClick();
        ProgressBar progress = dialog.findViewById(R.id.progress_dialog_update);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The installer intent is started only after the download finishes, so the test waits for
        // it before checking that progress reached 100 and reading the saved file.
        TestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.brivaza.qrcode.fileprovider", install.getData().getAuthority());
        assertEquals(100, progress.getProgress());
        // The file is expected under the external files directory at download/qrcode-1.0.6.apk,
        // and its text must begin with what the stub server served.
        File apk = new File(main.getExternalFilesDir(null), "download/qrcode-1.0.6.apk");
        assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("placeholder package"));

        // Cancelling an optional update only closes the dialog and leaves the activity running,
        // unlike the forced case below.
        dialog.findViewById(R.id.bt_dialog_update_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aForcedUpdateBlocksBackAndItsCancelClosesTheApp() throws Exception {
        // versionCode 8 with sincevsCode 7 makes the dialog forced in this test. The empty URL
        // makes confirm fail with the toast asserted below.
        update(8, 7, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialog dialog = waitForUpdateDialog();
        // Back is ignored while the update is forced, so the dialog must still be showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_dialog_update_confirm).performClick();
        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.bt_dialog_update_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        update(6, 1, "qrcode-1.0.6.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A stored SHARE_ADDRESS is taken as a sign that the startup requests have returned. The
        // idle then drains pending work, so a null latest dialog means none was shown, not that it
        // had not arrived yet.
        TestSupport.until(() -> SaveUtils.getString("SHARE_ADDRESS", "").length() > 0);
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRatingPromptShowsOnReturnAfterAMinute() throws Exception {
        update(6, 1, "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A first return right after launch must not prompt, because less than a minute has
        // passed.
        controller.pause().stop().restart().start().resume();
        assertNull(ShadowDialog.getLatestDialog());

        // Moving enter_time 61 000 ms into the past makes the next resume see just over a minute
        // since entry.
        SaveUtils.putLong("enter_time", System.currentTimeMillis() - 61_000);
        controller.pause().stop().restart().start().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CommentDialog && prompt.isShowing());
        prompt.findViewById(R.id.tv_dialog_comment_negative).performClick();
        // The negative answer opens FeedbackActivity and stores STRATEGY_NEGATIVE under
        // silent_strategy.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CommentDialog.STRATEGY_NEGATIVE, SaveUtils.getInt("silent_strategy", 0));

        // After that answer, a further return shows no new prompt, so the latest dialog is still
        // the one that was dismissed.
        controller.pause().stop().restart().start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backGoesToTheFirstTabThenAsksBeforeExit() throws Exception {
        update(6, 1, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_activity_main);
        // Back from tab 2 returns to tab 0 instead of leaving. Only a second back, on tab 0,
        // starts the confirmation screen for a result.
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        main.onBackPressed();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DetainmentActivity.class.getName(), ask.getComponent().getClassName());
        // The confirmation screen is built twice from the same intent. The first copy is cancelled
        // and must report RESULT_CANCELED. The second is confirmed, and its result is passed to
        // main through receiveResult, which is what makes main finish.
        ActivityController<DetainmentActivity> detainment = Robolectric.buildActivity(DetainmentActivity.class, ask).setup();
        detainment.get().findViewById(R.id.tv_activity_detainment_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detainment.get()).getResultCode());

        DetainmentActivity again = Robolectric.buildActivity(DetainmentActivity.class, ask).setup().get();
        again.findViewById(R.id.tv_activity_detainment_certain).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertTrue(main.isFinishing());
    }

    /**
     * Sets a default zone whose offset makes the local hour equal hour. For example, UTC hour 15
     * and hour 23 give +8 h (28,800,000 ms), and hour 12 then gives −3 h. Only the hour is
     * aligned; minutes stay as in UTC.
     */
    private static void setHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3_600_000, "test"));
    }

    @Test
    public void teenModeLocksTheNightOnly() throws Exception {
        update(6, 1, "");
        // Teen mode is turned on and the clock moved to 23:00 before the activity is built, so the
        // lock is already up after setup().
        TeenUtils.Companion.setTeenModel(true);
        setHour(23);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DialogFragment lock = TeenUtils.Companion.getDialog();
        assertTrue(lock.isVisible());
        assertFalse(lock.isCancelable());
        // The right button opens SettingActivity but leaves the non-cancelable lock visible.
        lock.requireView().findViewById(R.id.buttonRight).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isVisible());

        // Moving to noon and then pausing and resuming lets the screen check the hour again. The
        // idle lets the dismissal complete before visibility is read.
        setHour(12);
        controller.pause().resume();
        TestSupport.idle();
        assertFalse(lock.isVisible());
    }
}
