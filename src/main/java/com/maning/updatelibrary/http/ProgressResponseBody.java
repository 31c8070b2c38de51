/*
 * Response body wrapper that passes length and type through from the wrapped body and counts bytes
 * as they are read. Its source is built once, on first use, around a ProgressSource. That source
 * posts progress to the listener through the main-looper handler. The static accessors let
 * ProgressSource and ProgressUpdate reach the delegate, listener and handler.
 */
package com.maning.updatelibrary.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody mDelegate;
    public final DownloadListener mListener;
    public BufferedSource mBufferedSource;
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressResponseBody(ResponseBody responseBody, DownloadListener progressListener) {
        this.mDelegate = responseBody;
        this.mListener = progressListener;
    }

    public static ResponseBody delegateOf(ProgressResponseBody body) {
        return body.mDelegate;
    }

    public static DownloadListener listenerOf(ProgressResponseBody body) {
        return body.mListener;
    }

    public static Handler handlerOf(ProgressResponseBody body) {
        return body.mHandler;
    }

    @Override
    public long contentLength() {
        // OkHttp gives -1 when the length is unknown, and onProgress then receives -1 as the
        // total.
        return mDelegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public BufferedSource source() {
        // Cached so that every caller shares one buffered source and one byte count. Wrapping anew
        // would start a second count at zero.
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(wrapSource(mDelegate.source()));
        }
        return mBufferedSource;
    }

    public final Source wrapSource(Source source) {
        return new ProgressSource(this, source);
    }

}
