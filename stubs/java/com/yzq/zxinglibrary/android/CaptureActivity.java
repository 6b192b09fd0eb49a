/*
 * Stand-in for the yzq zxing scanner's camera screen (the library is not served and the camera is
 * a device). In place of camera frames it decodes the picture at <app external files>/camera-frame.png
 * with zxing core and returns RESULT_OK with "codedContent", or RESULT_CANCELED when nothing decodes.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.decode.BitmapLuminanceSource;

import java.io.File;

public class CaptureActivity extends Activity {

    public static final String CODED_CONTENT = "codedContent";
    public static final String FRAME_FILE = "camera-frame.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = BitmapFactory.decodeFile(new File(getExternalFilesDir(null), FRAME_FILE).getPath());
        String text = null;
        if (frame != null) {
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(frame))));
                text = result.getText();
            } catch (Exception ignored) {
            }
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, text));
        }
        finish();
    }
}
