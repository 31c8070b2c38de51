/*
 * Saves an OkHttp download's body to a file path and reports the outcome to a DownloadListener on
 * the main thread. A network failure goes through FailureRunnable. A response is copied to the
 * file in 2048-byte chunks. Success, or any exception, is then posted to the main handler, which
 * also removes the call from HttpManager.calls.
 */
package com.maning.updatelibrary.http;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadCallback implements Callback {
    public final DownloadListener listener;
    public final String path;
    public DownloadCallback(DownloadListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(HttpManager.getTag(), "onFailure:" + e.toString());
        // OkHttp runs this method on its own worker thread, so the report is posted to make the
        // listener run on the main looper.
        HttpManager.getMainHandler().post(new FailureRunnable(DownloadCallback.this, call, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        // Creates the parent directories and an empty file before reading, so the file exists even
        // if the download then fails.
        HttpManager.ensureFileExists(path);
        try {
            is = response.body().byteStream();
            // An error status such as 404 or 500 is a failed download: its body is not the file.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            response.body().contentLength();
            File file = new File(path);
            fos = new FileOutputStream(file);
            // When HttpManager's interceptor wrapped the body, each read here passes through
            // ProgressSource, which posts a progress update.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            HttpManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Removes one map entry whose value is this call, whatever its key.
                    HttpManager.calls.values().remove(call);
                    listener.onSuccess();
                }
            });
        } catch (final Exception e) {
            // Handles the non-success IOException as well as read and write failures. The partly
            // written file is left on disk.
            HttpManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    HttpManager.calls.values().remove(call);
                    listener.onError(e.toString());
                }
            });
        } finally {
            // Both streams are closed whether or not the copy succeeded. Close failures are
            // ignored so they cannot replace the result already posted.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
