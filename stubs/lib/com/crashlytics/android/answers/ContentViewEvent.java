// Stand-in for Crashlytics Answers' ContentViewEvent (analytics event): keeps the content name.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String mName;

    public ContentViewEvent putContentName(String name) {
        mName = name;
        return this;
    }

    @Override
    public String toString() {
        return mName;
    }
}
