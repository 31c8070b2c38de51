/*
 * Forwarding source that keeps a running count of bytes read. After each read, including the final
 * read that returns -1, it posts a ProgressUpdate to the main thread.
 */
package com.maning.updatelibrary.http;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import java.io.IOException;

public class ProgressSource extends ForwardingSource {
    /**
     * Written on the reading thread and read by ProgressUpdate on the main thread.
     */
    public volatile long bytesRead = 0;
    public final ProgressResponseBody responseBody;

    public ProgressSource(ProgressResponseBody progressResponseBody, Source source) {
        super(source);
        responseBody = progressResponseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long read = super.read(sink, byteCount);
        // End of stream returns -1, which is not counted; e.g. reads of 2048, 900, then -1 leave
        // bytesRead at 2948.
        bytesRead += read != -1 ? read : 0;
        ProgressResponseBody.handlerOf(responseBody).post(new ProgressUpdate(this, read));
        return read;
    }
}
