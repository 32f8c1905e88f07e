package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android, crash reporting; not served by any
 * registry): the type of what Fabric.with takes.
 */
public abstract class Kit {
}
