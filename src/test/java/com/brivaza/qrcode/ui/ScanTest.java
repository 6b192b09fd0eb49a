/*
 * Robolectric tests of the home screen's scan button, through the permission explanation dialog
 * and the permission answer to the CaptureActivity start and the result handed back to
 * MainActivity. setUp rewrites the server config with StartTest.noAds and builds a fresh
 * MainActivity. scanWith drives the tap and the permission answer and returns the pending
 * for-result start. runScanner runs CaptureActivity on that intent, feeds its result back to main
 * and returns whatever main starts next. Only the success test writes a QR code PNG to
 * CaptureActivity.FRAME_FILE before scanning; the cancel test writes none and expects nothing to
 * follow.
 */
package com.brivaza.qrcode.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.features.zxing.QRCodeCreator;
import com.brivaza.qrcode.features.zxing.QrcodeConfig;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.ScanResultActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives real pixel data, which rendering the QR code bitmap and compressing
 * it to PNG rely on here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /**
     * Built anew in setUp for each test; scanWith and runScanner both act on it and read its
     * started-activity queues.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server config is rewritten before MainActivity is built below.
        StartTest.noAds(TestSupport.server());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps scan, confirms the explanation dialog and answers the runtime permission request with
     * grant; returns null when no activity was started for result, as in the refused case.
     */
    private ShadowActivity.IntentForResult scanWith(boolean grant) {
        main.findViewById(R.id.img_fragment_home_scan).performClick();
        // DialogFragment.show commits its transaction asynchronously, so without idling the main
        // looper findFragmentByTag below would return null.
        TestSupport.idle();
        // The dialog inside is a platform android.app.AlertDialog, which is why the cast uses the
        // full name.
        DialogFragment explain = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_request_permission");
        ((android.app.AlertDialog) explain.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.answerPermissions(main, grant);
        // Robolectric keeps for-result starts in a queue of their own, apart from the plain
        // started-activity queue that runScanner reads.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Checks the start targets CaptureActivity, runs that activity, and returns the activity main
     * starts after receiving its result, or null when main starts none.
     */
    private Intent runScanner(ShadowActivity.IntentForResult scan) {
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // startActivityForResult is also recorded as a plain start; taking it off here makes the
        // final getNextStartedActivity see only what main starts after the result.
        assertEquals(scan.intent, shadowOf(main).getNextStartedActivity());
        // setup() runs create, start and resume on the scanner with the very intent main sent.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // Delivers whatever code and intent the scanner set with setResult to main's
        // onActivityResult, as the platform would when the scanner finishes.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aScannedCodeOpensTheResultWhichCopies() throws Exception {
        // The QR code built here encodes this text; the same text is later expected on the result
        // screen and in the clipboard.
        QrcodeConfig config = new QrcodeConfig();
        config.qrcodeOption.msg = "扫到的内容";
        Bitmap frame = new QRCodeCreator().createQRCode(config);
        // try-with-resources closes the stream, so the PNG is complete on disk before the scan
        // starts.
        try (FileOutputStream out = new FileOutputStream(new File(main.getExternalFilesDir(null), CaptureActivity.FRAME_FILE))) {
            // PNG is lossless, so Android ignores the quality value of 100.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = runScanner(scanWith(true));
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());

        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        assertEquals("扫到的内容", ((TextView) screen.findViewById(R.id.tv_activity_scan_result_content)).getText().toString());
        screen.findViewById(R.id.tv_activity_scan_result_copy).performClick();
        // The copy button both shows this toast and puts the scanned text on the clipboard,
        // checked on the next line.
        assertEquals("已成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals("扫到的内容", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void aCancelledScanDoesNothing() {
        // No frame file is written here, so after the scanner returns its result main must start
        // nothing.
        assertNull(runScanner(scanWith(true)));
    }

    @Test
    public void aRefusedPermissionShowsTheSettingsHint() {
        // storage alone is not enough: the camera is asked for
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission refused no scanner is started for result, so scanWith returns null.
        assertNull(scanWith(false));
        assertEquals("缺少权限，请前往手机设置开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
