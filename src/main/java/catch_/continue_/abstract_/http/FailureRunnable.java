package catch_.continue_.abstract_.http;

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
        // One branch reports success even though the call failed; the other sends the exception
        // text to onError.
        if (call.isCanceled()) {
            downloadCallback.listener.onSuccess();
        }else {
            downloadCallback.listener.onError(exception.toString());
        }
    }
}
