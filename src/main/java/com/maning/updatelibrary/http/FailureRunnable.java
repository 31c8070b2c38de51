package com.maning.updatelibrary.http;

import okhttp3.Call;

import java.io.IOException;

/**
 * Delivers the result of a failed call to the listener on the main thread.
 */
public class FailureRunnable implements Runnable {
    public final DownloadCallback downloadCallback;
    public final Call call;
    public final IOException exception;

    public FailureRunnable(DownloadCallback downloadCallback, Call call, IOException exception) {
        this.downloadCallback = downloadCallback;
        this.call = call;
        this.exception = exception;
    }

    @Override
    public void run() {
        // The call leaves the calls map. A cancelled call reports nothing, as whoever cancelled it
        // knows and nothing was downloaded; any other failure sends the exception text to onError.
        HttpManager.calls.values().remove(call);
        if (!call.isCanceled()) {
            downloadCallback.listener.onError(exception.toString());
        }
    }
}
