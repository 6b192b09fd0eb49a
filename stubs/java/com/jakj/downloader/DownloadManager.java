/*
 * Replacement for the com.jakj.downloader library (not served here), with only the members the
 * app calls: downloads with OkHttp into the app's storage (download/), reports progress on the main
 * thread, and with autoInstall opens the package installer on the file through the FileProvider.
 */
package com.jakj.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import com.jakj.downloader.callbacks.DownloadCallback;
import com.jakj.downloader.core.DownloadRequest;
import com.jakj.downloader.core.DownloadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {

    private static DownloadManager sInstance;

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Set<DownloadCallback> mCallbacks = new CopyOnWriteArraySet<>();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadManager get(Context context) {
        if (sInstance == null) sInstance = new DownloadManager(context);
        return sInstance;
    }

    public void unregist(DownloadCallback callback) {
        mCallbacks.remove(callback);
    }

    public void download(DownloadRequest request, DownloadCallback callback) {
        mCallbacks.add(callback);
        File dir = new File(mContext.getExternalFilesDir(null), "download");
        String name = Uri.parse(request.url).getLastPathSegment();
        File file = new File(dir, name == null || name.isEmpty() ? "download.apk" : name);
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(request.url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) throw new java.io.IOException("HTTP " + response.code());
                dir.mkdirs();
                long total = body.contentLength();
                long current = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        post(callback, new DownloadResult(DownloadResult.DOWNLOADING, "downloading", new DownloadResult.Data(file.getPath(), current, total)));
                    }
                }
                post(callback, new DownloadResult(DownloadResult.SUCCESS, "success", new DownloadResult.Data(file.getPath(), current, current)));
                if (request.autoInstall) mMain.post(() -> install(file, request.authority));
            } catch (Exception e) {
                file.delete();
                post(callback, new DownloadResult(DownloadResult.FAIL, String.valueOf(e.getMessage()), new DownloadResult.Data(file.getPath(), 0, 0)));
            }
        }).start();
    }

    private void post(DownloadCallback callback, DownloadResult result) {
        mMain.post(() -> {
            if (!mCallbacks.contains(callback)) return;
            if (callback.getOwer() != null && callback.getOwer().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                mCallbacks.remove(callback);
                return;
            }
            callback.onUpdate(result);
            if (result.state != DownloadResult.DOWNLOADING) mCallbacks.remove(callback);
        });
    }

    private void install(File file, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(mContext, authority, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
