/*
 * Starts file downloads over OkHttp and keeps a static map of running calls so they can be
 * cancelled by key. Setters on the current instance fill a RequestSpec. execute then builds a new
 * client with 30-second timeouts and adds a network interceptor that wraps the response body in
 * ProgressResponseBody. It posts onStart to the main thread, stores the call under its tag or URL,
 * and enqueues it with a DownloadCallback that writes to the spec's path.
 */
package com.maning.updatelibrary.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpManager {
    public static final String TAG = "assert";

    /**
     * Listener with empty methods, which execute uses in place of a null callback.
     */
    public DownloadListener defaultCallback = new DownloadListener() {

        @Override public void onPath(String outputPath) {}
        @Override public void onStart() {}
        @Override public void onError(String msg) {}
        @Override public void onProgress(long read, long total, boolean done) {}

        @Override
        public void onSuccess() {}
    }; // default implementation

    public static String getTag() { return TAG; }
    /**
     * Shared across all instances, keyed by tag or, without a tag, by URL; a repeated key replaces
     * the older call. A call leaves it when it is cancelled or ends.
     */
    public static HashMap<Object, Call> calls = new HashMap<>();
    /**
     * Posts work to the main looper; DownloadCallback and FailureRunnable reach the listener
     * through it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by getInstance. The setters return this field rather than this, so a chain continues on
     * the newest instance.
     */
    public static HttpManager INSTANCE;

    public RequestSpec request = new RequestSpec();

    public static Handler getMainHandler() {
        return mainHandler;
    }
    public static void ensureFileExists(String filePath) {
        ensureFile(filePath);
    }

    public static void cancelCall(Object tag) {
        try {
            // Does nothing for an absent key. Any exception is swallowed, so the caller gets no
            // sign of failure.
            if (calls != null && calls.size()>0 && calls.containsKey(tag)) {
                Call call = calls.get(tag);
                if (call != null) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                    calls.remove(tag);
                }
            }
        } catch (Exception ignored) {
        }
    }
    public static void ensureFile(String filePath) {
        // The directory is everything up to and including the last '/'; e.g. "/sdcard/a/b.apk"
        // gives "/sdcard/a/".
        File outputDir = new File(filePath.substring(0, filePath.lastIndexOf("/") + 1));
        File outputFile = new File(filePath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        if (!outputFile.exists()) {
            try {
                // A failure here is only printed; the caller is not told.
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static OkHttpClient.Builder createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each call builds a fresh builder, so the interceptor that executeRequest adds does not
        // pile up across downloads.
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        return builder;
    }

    public static HttpManager getInstance() {
        // Replaces the static instance on every call, so each chain starts with an empty
        // RequestSpec.
        INSTANCE = new HttpManager();
        return INSTANCE;
    }

    public HttpManager setTag(String tag) {
        request.setTag(tag);
        return INSTANCE;
    }
    public void execute(DownloadListener callback) {
        // A null callback becomes defaultCallback before it reaches the spec.
        callback = callback == null ? defaultCallback : callback;request.execute(callback);
        executeRequest();

    }
    public final void executeRequest() {
        if (request == null) throw new NullPointerException("OkhttpRequestModel初始化失败");
        String url = request.url();
        Object key = request.tag();
        // Without a tag the URL is the key, so a later untagged download of the same URL replaces
        // the earlier call in the map.
        if (key == null) key = url;
        Map<String, String> headers = request.headers();
        String path = request.path();
        DownloadListener listener = request.listener();
        OkHttpClient.Builder builder = createClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headers != null && headers.size()>0) {
            for (String name : headers.keySet()) {
                requestBuilder.addHeader(name, headers.get(name));
            }
        }
        // Wraps each response body so that the reads DownloadCallback makes report progress to the
        // listener.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Response.Builder newBuilder = originalResponse.newBuilder();
                newBuilder.body(new ProgressResponseBody(originalResponse.body(), listener));
                return newBuilder.build();
            }
        });
        // Posted before the call is enqueued, so onStart runs on the main thread ahead of any
        // progress or result that OkHttp threads post later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        OkHttpClient client = builder.build();
        requestBuilder.get();
        Request httpRequest = requestBuilder.build();
        Call call = client.newCall(httpRequest);
        // Stored before enqueue, so the call can be cancelled by key at once and the callbacks'
        // removal finds it.
        calls.put(key, call);
        call.enqueue(new DownloadCallback(listener, path));

    }

    public HttpManager cancel(Object tag) {
        request.cancelTag(tag);
        return INSTANCE;
    }
    public HttpManager setUrl(String url) {
        request.setUrl(url);
        return INSTANCE;
    }
}
