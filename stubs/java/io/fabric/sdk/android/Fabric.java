/*
 * Stand-in for Fabric (fabric, not served here; its report service is closed): with() accepts
 * the kits and starts nothing, so no report is sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric sInstance = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return sInstance;
    }
}
