package com.dormevo.scan.move;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, which also records whether the app lets pages be inspected from a computer. */
@Implements(WebView.class)
public class DebuggingWebView extends ShadowWebView {
    /**
     * Null until the app calls setWebContentsDebuggingEnabled.
     */
    static Boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // Records the value and does nothing else.
        debugging = enabled;
    }
}
