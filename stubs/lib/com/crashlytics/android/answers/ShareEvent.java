// Stand-in for Crashlytics Answers' ShareEvent (analytics event): keeps the share method.
package com.crashlytics.android.answers;

public class ShareEvent {
    private String mMethod;

    public ShareEvent putMethod(String method) {
        mMethod = method;
        return this;
    }

    @Override
    public String toString() {
        return mMethod;
    }
}
