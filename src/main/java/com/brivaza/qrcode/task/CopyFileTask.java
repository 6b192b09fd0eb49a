/*
 * Copies the content behind a content URI into download/ under the app's external files directory
 * on a background thread, then hands the new path to a callback on the main thread. doInBackground
 * names the copy after the last path segment of the media store's DATA column and streams the
 * bytes through a 1024-byte buffer. setCopyCallback must be called before a successful run
 * finishes, because onPostExecute invokes the callback without a null check.
 */
package com.brivaza.qrcode.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CopyFileTask extends AsyncTask<String, Integer, Boolean> {

    private Context mContext;
    private String outputPath;
    private CopyCallback mCopyCallback;

    public CopyFileTask(Context ctx) {
        mContext = ctx;
    }

    public void setCopyCallback(CopyCallback copyCallback) {
        mCopyCallback = copyCallback;
    }

    @Override
    protected Boolean doInBackground(String... args) {

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            //复制文件
            //获取需要操作文件的Uri
            Uri uri = Uri.parse(args[0]);
            // If no DATA column is found, fileName is empty and outputPath ends at the download
            // directory itself.
            String fileName = getUriFileName(uri);
            //创建目标文件File
            outputPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/download/"+fileName;
            File outputFile = new File(outputPath);
            // mkdir creates only the last folder, which is enough because getExternalFilesDir
            // creates its own directory first.
            if(!outputFile.getParentFile().exists()){
                outputFile.getParentFile().mkdir();
            }

            // 将Uri 装换为ParcelFileDescriptor
            parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
            // A null descriptor ends the copy as a failure; the finally block still runs.
            if(null == parcelFileDescriptor) return false;
            fileOutputStream = new FileOutputStream(outputPath);
            fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            byte[] bytes = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream. Each pass writes only the len bytes just read, so
            // a short final read writes no stale buffer bytes.
            while ((len = fileInputStream.read(bytes)) != -1) {
                Log.d("CopyFileTask","len:"+len);
                fileOutputStream.write(bytes,0,len);
                fileOutputStream.flush();
            }
            return true;
        } catch (Exception e) {
            // Any failure lands here and the method returns false. This includes a missing args[0]
            // or a null external files dir.
            e.printStackTrace();
        } finally {
            // Both streams and the descriptor are closed whether the copy finished or threw.
            IoUtils.closeIO(fileInputStream);
            IoUtils.closeIO(fileOutputStream);
            IoUtils.closeIO(parcelFileDescriptor);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // On false no callback is made, so the caller is not told of a failed copy.
        if(aBoolean){
            mCopyCallback.call(outputPath);
        }
    }

    /**
     * Queries the URI's DATA column through the application context and returns the text after the
     * last '/'. A null cursor, no row or no such column each give an empty string.
     */
    public String getUriFileName(Uri selectedVideoUri) {
        String filePath = "";
        String[] filePathColumn = {MediaStore.Audio.Media.DATA};
        Cursor cursor = BaseApplication.applicationContext.getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                if (columnIndex > -1) {
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                    Log.d("EditInfoModel", "真实路径：" + filePath);
                    return filePath.substring(filePath.lastIndexOf("/") + 1);
                }
            }
            cursor.close();
        }

        return "";
    }

    public interface CopyCallback {
        void call(String outputPath);
    }
}
