package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (io.fabric.sdk.android, crash reporting; not served by any registry): starts
 * nothing, so no report leaves the machine.
 */
public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
