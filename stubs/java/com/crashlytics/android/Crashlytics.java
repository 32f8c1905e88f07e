package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (com.crashlytics.android, crash reporting; not served by any
 * registry): a kit that reports nothing.
 */
public class Crashlytics extends Kit {
}
