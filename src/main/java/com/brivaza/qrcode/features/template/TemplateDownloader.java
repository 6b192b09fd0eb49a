/*
 * Keeps a local copy of a template's background image in the app's external files template
 * directory, named by the MD5 digest of its address. download looks for that file and, if it is
 * absent, fetches the address through Retrofit and RxJava. The body is streamed to <digest>.tmp on
 * an io scheduler thread. The file is renamed to <digest> once the copy finishes without error.
 * Nothing reports completion to the caller; failures are only printed.
 */
package com.brivaza.qrcode.features.template;

import android.content.Context;

import com.brivaza.qrcode.dialogs.ProgressDialog;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.utils.IoUtils;
import com.brivaza.qrcode.utils.MD5Utils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载图片
 */
public class TemplateDownloader {
    private Context mContext;
    private ProgressDialog mProgressDialog;
    protected QrcodeTemplateStrategy mQrcodeTemplateStrategy;

    public TemplateDownloader(Context context, QrcodeTemplateStrategy templateStrategy) {
        this.mContext = context;
        mQrcodeTemplateStrategy = templateStrategy;
    }

    /**
     * Skips the download when the template directory already holds a file named exactly by the MD5
     * digest of backImageAddress. A leftover <digest>.tmp file (an unfinished copy) does not match,
     * so that image is fetched again.
     */
    public void download() {
        boolean isCache = false;
        // The digest serves as the cache key and the final file name, so it must match the name
        // downloadImage renames to.
        String fileName = MD5Utils.digest(mQrcodeTemplateStrategy.backImageAddress);
        String cacheDir = mContext.getExternalFilesDir("").getAbsolutePath() + "/template";
        File dir = new File(cacheDir);
        // The isFile check keeps a plain file named template from being listed as a folder.
        if(dir.exists() && !dir.isFile()) {
            String[] files = dir.list();
            for (String file : files) {
                // Only an exact name match counts as cached.
                if(file.equals(fileName)) {
                    isCache = true;
                    break;
                }
            }
        }
        if(!isCache) {
            downloadImage();
        }
    }

    private void downloadImage() {
        String fileName = MD5Utils.digest(mQrcodeTemplateStrategy.backImageAddress);
        // Despite its name, this is the full path of the .tmp file, not a directory.
        String cacheDir = mContext.getExternalFilesDir("").getAbsolutePath() + "/template/" + fileName + ".tmp";
        File file = new File(cacheDir);
        // mkdirs creates every missing level of the template folder.
        if(!file.getParentFile().exists()) file.getParentFile().mkdirs();

        // A new Retrofit instance and BaseApi service are built for each download, with the
        // RxJava2 adapter so the call can return an RxJava type.
        BaseApi api = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //rxjava
                .baseUrl("https://pics1.baidu.com/")
                .build()
                .create(BaseApi.class);
        // subscribeOn runs the request on an io thread, and observeOn delivers the body there as
        // well, so the file copy stays off the caller's thread.
        api.download(mQrcodeTemplateStrategy.backImageAddress).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody responseBody) throws Exception {
                FileOutputStream outputStream = null;
                InputStream stream = responseBody.byteStream();
                // Copies in chunks of up to 1 MiB, flushing after each write.
                byte [] data = new byte[1024 * 1024];
                int readLen = 0;
                try {
                    outputStream = new FileOutputStream(file);
                    while ((readLen = stream.read(data)) != -1){
                        outputStream.write(data,0,readLen);
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A cut-off copy keeps its .tmp name, so the next download() fetches it again.
                    throw e;
                } finally {
                    IoUtils.closeIO(stream);
                    IoUtils.closeIO(outputStream);
                }
                int pos = cacheDir.lastIndexOf(".");
                cacheDir.substring(0, pos);
                // This rename follows only a complete copy.
                file.renameTo(new File(file.getParent(), fileName));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Request errors, and copy errors rethrown from the body handler, both end up here
                // and are only printed.
                throwable.printStackTrace();
            }
        });
    }
}
