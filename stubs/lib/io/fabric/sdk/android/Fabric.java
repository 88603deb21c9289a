// Stand-in for Fabric (io.fabric.sdk.android), the analytics/crash service start-up: sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Both arguments are ignored and no kit starts, unlike Fabric, which initializes the kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
