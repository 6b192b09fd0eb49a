/*
 * Reads the text of a QR code in a bitmap with ZXing, limited to the QR format, and returns that
 * text or null.
 */
package com.brivaza.qrcode.features.zxing;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.decode.BitmapLuminanceSource;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

public class ParseUtils {


    public static String parseQrcode(Bitmap bm) {
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        // The vector is always empty at this point, so the format list is always just QR_CODE,
        // which keeps the reader from trying other barcode types.
        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);
        try {
            // HybridBinarizer turns the bitmap's luminance into black and white before decoding,
            // and decodeWithState uses the hints set above.
            Result rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bm))));
            Log.i("解析结果", rawResult.getText());
            return rawResult.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
