package com.maning.updatelibrary.http;

/**
 * Progress and result of one download, delivered on the main thread.
 */
public interface DownloadListener {
    /**
     * Called from RequestSpec.execute on the caller's thread, before onStart is posted.
     */
    void onPath(String outputPath);

    void onStart();

    void onError(String msg);

    /**
     * read is the running byte count; total is -1 when the length is unknown; done marks the end.
     */
    void onProgress(long read, long total, boolean done);

    void onSuccess();
}
