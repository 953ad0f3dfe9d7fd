/*
 * Stand-in for Crashlytics (crashlytics, not served here; its report service is closed): a Fabric
 * kit that records and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
