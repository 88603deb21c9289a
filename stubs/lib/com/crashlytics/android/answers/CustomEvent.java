// Stand-in for Crashlytics Answers' CustomEvent (analytics event): keeps the name and attributes.
package com.crashlytics.android.answers;

public class CustomEvent {
    private String mText;

    public CustomEvent(String name) {
        mText = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mText += " " + key + "=" + value;
        return this;
    }

    @Override
    public String toString() {
        return mText;
    }
}
