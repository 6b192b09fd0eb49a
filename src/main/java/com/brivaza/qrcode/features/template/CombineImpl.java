/*
 * Prepares the pieces for a QR-code template and provides the drawing steps that subclasses use.
 * start looks on a worker thread for the background cached under the MD5 of its address and
 * downloads it if absent. It then builds the QR bitmap once at qrcodeSize and passes the local
 * path and the QR bitmap to the subclass's combine. normalCombine overlays the QR on the
 * background, while xfermodeCombine cuts the QR pattern out of it and backs the cut with
 * areaColor. Errors reach CombineCallback.fail only if a callback was set first, and clear frees
 * bitmaps and the download, leaving the instance unusable.
 */
package com.brivaza.qrcode.features.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivaza.qrcode.features.zxing.QRCodeCreator;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.utils.IoUtils;
import com.brivaza.qrcode.utils.MD5Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class CombineImpl implements Combine {
    protected Context mContext;
    protected QrcodeTemplateStrategy mQrcodeTemplateStrategy;
    /**
     * Holds the last composite so clear can recycle it; after xfermodeCombine it is already
     * recycled, which clear's isRecycled check allows for.
     */
    protected Bitmap mCacheBitmap;
    /**
     * Shared by normalCombine, xfermodeCombine and adjustSize, and each resets it first, so these
     * must not run at the same time.
     */
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    protected CombineCallback mCombineCallback;
    private Disposable mSubscribe;
    protected Bitmap mQrcodeBitmap;
    /**
     * Bound to the main looper, whereas everything start launches runs on its worker thread.
     */
    protected Handler mHandler=new Handler(Looper.getMainLooper());
    public interface CombineCallback {
        /**
         * 成功回调
         * @param path 路径
         */
        void success(String path);

        /**
         * 失败回调
         * @param e 异常信息
         */
        void fail(Exception e);

    }
    public void setCombineCallback(CombineCallback combineCallback) {
        this.mCombineCallback = combineCallback;
    }

    public CombineImpl(Context context, QrcodeTemplateStrategy qrcodeTemplateStrategy) {
        mContext = context;
        mQrcodeTemplateStrategy = qrcodeTemplateStrategy;
    }


    @Override
    public void start() {

        // Each call creates a new single-thread executor, so the lookup, download and combine all
        // run off the caller's thread; it shuts down once that work is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // The cache key is the MD5 of the address with no extension, and only a
                        // finished download is renamed to this name.
                        String md5 = MD5Utils.digest(mQrcodeTemplateStrategy.backImageAddress);
                        String tempPath = mContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "template";
                        File BackImageFile = new File(tempPath);
                        boolean isHaveCache = false;
                        // Looks for an exact name match inside the template directory; a missing
                        // directory, or a plain file at that path, means no cache.
                        if (BackImageFile.exists() && !BackImageFile.isFile()) {
                            String[] files = BackImageFile.list();
                            for (String file : files) {
                                if (file.equals(md5)) {
                                    isHaveCache = true;
                                    break;
                                }
                            }
                        }
                        if (isHaveCache) {
                            String path = tempPath + File.separator + md5;
                            try {
                                // Cached case: the QR is built and combine is called directly on
                                // this worker thread, with any exception passed to fail.
                                Bitmap bitmap = generateQrcode();
                                combine(path, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mCombineCallback != null) {
                                    mCombineCallback.fail(e);
                                }
                            }
                        } else {
                            // 下载
                            downloadImage();
                        }
                    }
                });
        // shutdown lets the queued task finish and then ends the thread; it does not block the
        // caller.
        executor.shutdown();
    }

    private void downloadImage() {

        String md5 = MD5Utils.digest(mQrcodeTemplateStrategy.backImageAddress);
        String tempPath = mContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "template";
        // The download goes to <md5>.tmp so that a partial write is never found as the cached
        // image.
        String path = tempPath + File.separator + md5 + ".tmp";
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://pics1.baidu.com/")
                .build();
        BaseApi baseApi = retrofit.create(BaseApi.class);
        // The trampoline schedulers keep the request and both consumers on the executor thread
        // that start created, so combine runs there too.
        mSubscribe = baseApi.download(mQrcodeTemplateStrategy.backImageAddress)
                .observeOn(Schedulers.trampoline())
                .subscribeOn(Schedulers.trampoline())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        InputStream inputStream = responseBody.byteStream();
                        // Uses a 1 MiB buffer; each chunk is written and flushed until read
                        // returns -1.
                        byte[] bytes = new byte[1024 * 1024];
                        File file = new File(path);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            while (true) {
                                int read = inputStream.read(bytes);
                                if (read == -1) {
                                    break;
                                }
                                fileOutputStream.write(bytes, 0, read);
                                fileOutputStream.flush();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A cut-off copy is not renamed or combined; fail gets the error.
                            throw e;
                        } finally {
                            IoUtils.closeIO(inputStream);
                            IoUtils.closeIO(fileOutputStream);
                        }

                        // Strips the .tmp suffix, so .../template/<md5>.tmp becomes
                        // .../template/<md5>, the same name the file is renamed to next; combine
                        // gets that final path.
                        int pathIndex = path.lastIndexOf(".");
                        String prefix = path.substring(0, pathIndex);
                        file.renameTo(new File(file.getParent(), md5));
                        Bitmap bitmap = generateQrcode();
                        combine(prefix, bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mCombineCallback != null) {
                            mCombineCallback.fail(new Exception(throwable.getMessage()));
                        }
                    }
                });

    }

    private Bitmap generateQrcode() {
        // Built once and kept in mQrcodeBitmap; later start calls reuse it until clear recycles
        // it.
        if (mQrcodeBitmap == null) {
            QRCodeCreator mQRCodeCreator = new QRCodeCreator();
            mQrcodeBitmap = mQRCodeCreator.createQRCode(mQrcodeTemplateStrategy.qrcodeConfig);
            mQrcodeBitmap = adjustSize(mQrcodeBitmap);
        }
        return mQrcodeBitmap;
    }

    protected Bitmap normalCombine(String imagePath, Bitmap qrcodeBitmap, Bitmap backBitmap) {
        matrix.reset();
        // Translates, then rotates by -rotate degrees around (offsetX, offsetY). The QR is drawn
        // at -qrcodeSize/2, so with qrcodeSize 200 and offset (300, 400) its top-left lands at
        // (200, 300) and it turns about its centre (300, 400).
        matrix.postTranslate(mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        matrix.postRotate(-mQrcodeTemplateStrategy.rotate, mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        mCacheBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mCacheBitmap);
        canvas.drawBitmap(backBitmap, 0, 0, null);
        // The background is recycled here, so callers must not use it after this call.
        backBitmap.recycle();
        //二维码
        canvas.save();
        // setMatrix replaces the canvas transform rather than adding to it, and restore brings
        // back the untransformed state.
        canvas.setMatrix(matrix);
        canvas.drawBitmap(qrcodeBitmap, -mQrcodeTemplateStrategy.qrcodeSize / 2, -mQrcodeTemplateStrategy.qrcodeSize / 2, null);
        canvas.restore();
        canvas.save();
        return mCacheBitmap;
    }

    protected Bitmap xfermodeCombine(String imagePath, Bitmap qrcodeBitmap, Bitmap backBitmap) {
        matrix.reset();
        matrix.postTranslate(mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        matrix.postRotate(-mQrcodeTemplateStrategy.rotate, mQrcodeTemplateStrategy.offsetX, mQrcodeTemplateStrategy.offsetY);
        mCacheBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mCacheBitmap);
        canvas.drawBitmap(backBitmap, 0, 0, null);
        backBitmap.recycle();
        //二维码
        paint.setAntiAlias(true);
        canvas.save();
        canvas.setMatrix(matrix);
        // DST_IN keeps the background only where the QR bitmap is opaque, scaled by its alpha.
        // Inside the QR square, transparent modules clear the background; pixels outside the
        // square are not drawn over.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(qrcodeBitmap, -mQrcodeTemplateStrategy.qrcodeSize / 2, -mQrcodeTemplateStrategy.qrcodeSize / 2, paint);
        paint.setXfermode(null);
        canvas.restore();
        // The shared paint still has anti-aliasing set; addQrcodeAreaColor sets the colour on it
        // and resets it afterwards.
        return addQrcodeAreaColor(matrix, mCacheBitmap, paint);
    }

    private Bitmap adjustSize(Bitmap qrcodeBitmap) {
        int copySize = mQrcodeTemplateStrategy.qrcodeSize;
        int width = qrcodeBitmap.getWidth();
        int height = qrcodeBitmap.getHeight();
        // A QR already at the target size is returned as is and not recycled.
        if (width == copySize && height == copySize) {
            return qrcodeBitmap;
        }
        // Example: a 400x400 QR with qrcodeSize 200 scales by 0.5 on both axes; a non-square
        // source is stretched to a square.
        float scaleX = (copySize * 1.0f) / width;
        float scaleY = (copySize * 1.0f) / height;
        matrix.reset();
        matrix.setScale(scaleX, scaleY);
        Bitmap bitmap = Bitmap.createBitmap(qrcodeBitmap,
                0, 0, qrcodeBitmap.getWidth(), qrcodeBitmap.getHeight(),
                matrix, false);
        // The unscaled original is recycled, so only the returned bitmap stays valid.
        qrcodeBitmap.recycle();
        return bitmap;
    }

    private Bitmap addQrcodeAreaColor(Matrix matrix, Bitmap output, Paint paint) {
        // The areaColor rectangle is drawn first, under the same transform as the QR, and the
        // composite goes on top, so the pixels DST_IN cleared show areaColor.
        Bitmap croppedPhoto = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedPhoto);
        canvas.save();
        canvas.setMatrix(matrix);
        RectF rectF = new RectF(-mQrcodeTemplateStrategy.qrcodeSize / 2, -mQrcodeTemplateStrategy.qrcodeSize / 2, mQrcodeTemplateStrategy.qrcodeSize / 2, mQrcodeTemplateStrategy.qrcodeSize / 2);
        paint.setColor(mQrcodeTemplateStrategy.areaColor);
        canvas.drawRect(rectF, paint);
        canvas.restore();
        // Drawn without the paint, which holds areaColor, so its alpha does not fade the composite.
        canvas.drawBitmap(output, 0, 0, null);
        canvas.save();
        // The input composite, which is mCacheBitmap, is recycled, and paint.reset clears the
        // colour, anti-aliasing and xfermode before the next use.
        output.recycle();
        paint.reset();
        return croppedPhoto;
    }

    @Override
    public void clear() {
        if (mQrcodeBitmap != null && !mQrcodeBitmap.isRecycled()) {
            mQrcodeBitmap.recycle();
        }
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
        }

        // Context, paint and matrix are nulled, so start and the drawing helpers cannot run on
        // this instance afterwards.
        mContext = null;
        paint = null;
        matrix = null;
        System.gc();
        if (mSubscribe!=null&&!mSubscribe.isDisposed()){
            // Disposing drops any pending download result, so neither consumer runs later.
            mSubscribe.dispose();
        }
    }

    /**
     * 通知系统相册刷新
     *
     * @param context 上下文
     * @param path    文件路径
     */
    protected void refreshPictures(Context context, String path) {
        // Broadcasts a media-scan request for the file at path so the gallery lists it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

}
