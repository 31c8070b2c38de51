// Stand-in for Umeng analytics (com.umeng.analytics), not served here: the members the app calls,
// doing nothing but letting the code run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void onEvent(Context context, String eventId) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
