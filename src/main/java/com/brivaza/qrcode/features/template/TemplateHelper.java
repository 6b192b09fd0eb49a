/*
 * Downloads a template background image, draws a generated QR code onto it at a configured centre,
 * size and angle, and saves the result as a PNG in the shared pictures area. start fetches the
 * image over HTTP into a temporary file. generateQrcode then builds and resizes the code, and
 * combine picks one of two drawing modes from the strategy. Both modes use the same placement
 * matrix, save the image, delete the temporary file and pass the saved path to the
 * CombineCallback. All of this runs on an RxJava io thread, so the callback is not invoked on the
 * main thread.
 */
package com.brivaza.qrcode.features.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;

import com.brivaza.qrcode.features.zxing.QRCodeCreator;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.brivaza.qrcode.utils.IoUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class TemplateHelper {

    /**
     * Holds every input: image address, QR config, size, centre offset, rotation, combine mode and
     * area colour; it is read here but never modified.
     */
    private QrcodeTemplateStrategy mQrcodeTemplateStrategy;

    private Context mContext;

    /**
     * Must be set before start, because success is called on it with no null check, and only after
     * an image has been saved.
     */
    private CombineCallback mCombineCallback;

    public TemplateHelper(Context context, QrcodeTemplateStrategy qrcodeTemplateStrategy) {
        mContext = context;
        mQrcodeTemplateStrategy = qrcodeTemplateStrategy;
    }

    public void setCombineCallback(CombineCallback combineCallback) {
        mCombineCallback = combineCallback;
    }


    /**
     * Returns at once; the work finishes asynchronously and reports only through CombineCallback,
     * while failures are only printed.
     */
    public void start() {
        downloadImage();
    }

    private void downloadImage() {
        // Temporary download target under the app's external files dir, named by the current time
        // in milliseconds; it is deleted after the combined image is saved.
        final String path = mContext.getExternalFilesDir("").getAbsolutePath() + "/temp/" + System.currentTimeMillis();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://pics1.baidu.com/")
                .build();
        // Both the request and the consumer run on io threads, so the file writes and bitmap work
        // below stay off the main thread.
        retrofit.create(BaseApi.class)
                .download(mQrcodeTemplateStrategy.backImageAddress)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) throws Exception {
                        InputStream inputStream = body.byteStream();
                        FileOutputStream fileOutputStream = null;
                        // 1 MiB copy buffer; each chunk is written and flushed as it arrives.
                        byte[] bytes = new byte[1024 * 1024];
                        File file = new File(path);
                        // mkdirs creates the whole temp directory chain if it is missing.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            int length;
                            while ((length = inputStream.read(bytes)) != -1) {
                                fileOutputStream.write(bytes, 0, length);
                                fileOutputStream.flush();
                            }
                            // Drawing starts only after the whole body is on disk, because combine
                            // decodes the template from that file.
                            Bitmap bitmap = generateQrcode();
                            combine(path, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeIO(inputStream);
                            IoUtils.closeIO(fileOutputStream);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Builds the QR bitmap from the strategy's config and scales it to a qrcodeSize square.
     */
    private Bitmap generateQrcode() {
        QRCodeCreator qrCodeCreator = new QRCodeCreator();
        Bitmap bitmap = qrCodeCreator.createQRCode(mQrcodeTemplateStrategy.qrcodeConfig);
        return adjustSize(bitmap);
    }

    /**
     * combine 0 selects the plain overlay; any other value selects the masked mode.
     */
    private void combine(String path, Bitmap qrcodeBitmap) {
        Bitmap bitmap = BitmapUtils.getBitmapForPath(path);
        if (mQrcodeTemplateStrategy.combine == 0) {
            normalCombine(path, qrcodeBitmap, bitmap);
        } else {
            xfermodeCombine(path, qrcodeBitmap, bitmap);
        }

    }

    //以二维码为遮罩裁剪模板图片，并填充二维码区域颜色
    private void xfermodeCombine(String path, Bitmap qrcodeBitmap, Bitmap bitmap) {
        // The origin is moved to (offsetX, offsetY) and then rotated by -rotate degrees around
        // that same point, so anything drawn centred on the origin ends up centred on the offset.
        // With qrcodeSize 200 and offset (300, 400), the QR drawn at (-100, -100) covers x 200 to
        // 400 and y 300 to 500 before rotation.
        Matrix templateMatrix = new Matrix();
        templateMatrix.postTranslate(mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        templateMatrix.postRotate(-mQrcodeTemplateStrategy.rotate, mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        // Copies the decoded template into a mutable ARGB_8888 bitmap so it can be drawn on, then
        // frees the source.
        Bitmap templateBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas templaCanvas = new Canvas(templateBitmap);
        templaCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        Paint templatePaint = new Paint();
        templatePaint.setAntiAlias(true);
        templaCanvas.save();
        templaCanvas.setMatrix(templateMatrix);
        // With DST_IN, each template pixel's alpha becomes template alpha times QR alpha.
        // Transparent QR pixels therefore clear the template, and only the area under the QR
        // bitmap is affected.
        templatePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        templaCanvas.drawBitmap(qrcodeBitmap, -mQrcodeTemplateStrategy.qrcodeSize / 2, -mQrcodeTemplateStrategy.qrcodeSize / 2, templatePaint);
        // Cleared so the same paint draws the plain colour fill in addQrcodeAreaColor.
        templatePaint.setXfermode(null);
        templaCanvas.restore();
        Bitmap finalBitmap = addQrcodeAreaColor(templateMatrix, templateBitmap, templatePaint);
        String finalPath;
        // From Android 10 the image goes through the album API. Older versions write the PNG
        // straight into DCIM/brivaza. mkdir creates only that last folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = System.currentTimeMillis() + ".png";
            finalPath = BitmapUtils.saveBitmapToAlbum(mContext, fileName, "image/png", finalBitmap);
        } else {
            finalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".png";
            File saveFile = new File(finalPath);
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdir();
            }
            BitmapUtils.saveBitmap(mContext, finalPath, finalBitmap, Bitmap.CompressFormat.PNG, 100, false, true);
        }
        // The temporary download is deleted only after the PNG has been written.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        mCombineCallback.success(finalPath);
    }

    /**
     * Fills the QR square with areaColor and then draws the masked template over it, so the
     * cut-out areas show that colour. The template is drawn unfaded, whatever the alpha of
     * areaColor. Recycles templateBitmap.
     */
    private Bitmap addQrcodeAreaColor(Matrix templateMatrix, Bitmap templateBitmap, Paint templatePaint) {
        // Uses the same matrix as the mask, so the filled square lines up with the area the QR
        // bitmap covered.
        Bitmap resultBitmap = Bitmap.createBitmap(templateBitmap.getWidth(), templateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas templateCanvas = new Canvas(resultBitmap);
        templateCanvas.save();
        templateCanvas.setMatrix(templateMatrix);
        RectF rectF = new RectF(-mQrcodeTemplateStrategy.qrcodeSize / 2, -mQrcodeTemplateStrategy.qrcodeSize / 2, mQrcodeTemplateStrategy.qrcodeSize / 2, mQrcodeTemplateStrategy.qrcodeSize / 2);
        // The paint keeps the caller's anti-aliasing, and its xfermode was cleared there, so this
        // fill draws with normal blending.
        templatePaint.setColor(mQrcodeTemplateStrategy.areaColor);
        templateCanvas.drawRect(rectF, templatePaint);
        templateCanvas.restore();
        templateCanvas.drawBitmap(templateBitmap, 0, 0, null);
        templateCanvas.save();
        templateBitmap.recycle();
        return resultBitmap;
    }

    //正常合成，不改变颜色
    private void normalCombine(String path, Bitmap qrcodeBitmap, Bitmap bitmap) {
        // Same placement as the masked mode, but the QR is drawn over the template with default
        // blending and no paint, so template pixels change only where the QR covers them.
        Matrix templateMatrix = new Matrix();
        templateMatrix.postTranslate(mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        templateMatrix.postRotate(-mQrcodeTemplateStrategy.rotate, mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        Bitmap templateBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas templaCanvas = new Canvas(templateBitmap);
        templaCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        templaCanvas.save();
        templaCanvas.setMatrix(templateMatrix);
        templaCanvas.drawBitmap(qrcodeBitmap, -mQrcodeTemplateStrategy.qrcodeSize / 2, -mQrcodeTemplateStrategy.qrcodeSize / 2, null);
        templaCanvas.restore();
        templaCanvas.save();
        String finalPath;
        // Same save rule as the masked mode: the album API from Android 10 on, otherwise
        // DCIM/brivaza with a millisecond file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = System.currentTimeMillis() + ".png";
            finalPath = BitmapUtils.saveBitmapToAlbum(mContext, fileName, "image/png", templateBitmap);
        } else {
            finalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".png";
            File saveFile = new File(finalPath);
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdir();
            }
            BitmapUtils.saveBitmap(mContext, finalPath, templateBitmap, Bitmap.CompressFormat.PNG, 100, false, true);
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        mCombineCallback.success(finalPath);
    }

    /**
     * Scales each axis on its own to qrcodeSize, so a non-square input is stretched: 400×300 with
     * a target of 200 uses scales 0.5 and about 0.667 to give 200×200. An input already at the
     * target size is returned as is. Otherwise the input is recycled and must not be used
     * afterwards.
     */
    public Bitmap adjustSize(Bitmap bitmap) {
        final int target = mQrcodeTemplateStrategy.qrcodeSize;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth == target && bitmapHeight == target) {
            return bitmap;
        }
        float scaleX = target * 1.0f / bitmapWidth;
        float scaleY = target * 1.0f / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // filter false scales without smoothing, so module edges stay hard.
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        bitmap.recycle();
        return tempBitmap;
    }

    /**
     * Receives the saved image location: the value from saveBitmapToAlbum on Android 10 and later,
     * otherwise the absolute DCIM file path.
     */
    public interface CombineCallback {
        void success(String filePath);
    }
}
