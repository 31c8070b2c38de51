/*
 * Main-thread task that reports the source's byte total and the body length to onProgress, marking
 * done when its read returned -1.
 */
package com.maning.updatelibrary.http;

public class ProgressUpdate implements Runnable {
    public final ProgressSource source;
    public final long read;

    public ProgressUpdate(ProgressSource progressSource, long read) {
        this.source = progressSource;
        this.read = read;
    }

    @Override
    public void run() {
        // bytesRead is read when the task runs, not when it was posted, so it may already include
        // later reads.
        ProgressResponseBody.listenerOf(source.responseBody).onProgress(source.bytesRead, ProgressResponseBody.delegateOf(source.responseBody).contentLength(), read == -1);
    }
}
