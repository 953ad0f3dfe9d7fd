/*
 * Stand-in for Fabric's Kit (fabric, not served here; its report service is closed): a kit
 * handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
