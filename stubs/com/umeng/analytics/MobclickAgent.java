// Stand-in for Umeng analytics (com.umeng.analytics), which is not served: an analytics service
// is not rebuilt here, so these members only let the app's calls run, and record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {}

    public static void onEvent(Context context, String eventId) {}
}
