package com.maning.updatelibrary.http;

import java.util.HashMap;
import java.util.Map;

/**
 * What one download asks for: url, tag, headers, the file it is written to, and its listener.
 */
public class RequestSpec {
    private String url;
    private Object tag;
    /**
     * Never reassigned and empty by default, so HttpManager adds no headers unless entries are put
     * in.
     */
    private final Map<String, String> headers = new HashMap<>();
    private String path;
    private DownloadListener listener;

    public void setUrl(String url) { this.url = url; }

    public void setTag(String tag) { this.tag = tag; }

    public void setPath(String path) { this.path = path; }

    /**
     * Cancels through HttpManager's shared calls map.
     */
    public void cancelTag(Object tag) { HttpManager.cancelCall(tag); }

    /** Keeps the listener and tells it the file the download goes to. */
    public void execute(DownloadListener listener) {
        this.listener = listener;
        // Calls onPath at once on the caller's thread, so listener must not be null here.
        listener.onPath(path);
    }

    public String url() { return url; }

    public Object tag() { return tag; }

    public Map<String, String> headers() { return headers; }

    public String path() { return path; }

    public DownloadListener listener() { return listener; }
}
