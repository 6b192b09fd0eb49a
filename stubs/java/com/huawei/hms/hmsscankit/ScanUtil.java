/*
 * Replacement for Huawei's scan kit (not served here), with only the members the app calls: it
 * decodes the bitmap with zxing core.
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.yzq.zxinglibrary.decode.BitmapLuminanceSource;

import java.util.Collections;

public class ScanUtil {

    /**
     * The codes found in the bitmap: one, or none.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        if (bitmap == null) return new HmsScan[0];
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
        // The detector misses some clean codes that the pure-barcode pass reads, so that pass follows.
        for (DecodeHintType hint : new DecodeHintType[]{DecodeHintType.TRY_HARDER, DecodeHintType.PURE_BARCODE}) {
            try {
                MultiFormatReader reader = new MultiFormatReader();
                reader.setHints(Collections.singletonMap(hint, Boolean.TRUE));
                return new HmsScan[]{new HmsScan(reader.decodeWithState(binary).getText())};
            } catch (Exception ignored) {
            }
        }
        return new HmsScan[0];
    }
}
