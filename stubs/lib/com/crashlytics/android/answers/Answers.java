// Stand-in for Crashlytics Answers (analytics events): logs the events, sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    /**
     * Works without Fabric.with; Fabric's getInstance throws until then.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", "content view " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom " + event);
    }

    public void logShare(ShareEvent event) {
        Log.d("Answers", "share " + event);
    }
}
