// Stand-in for Crashlytics (crash reporting kit handed to Fabric.with): sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
