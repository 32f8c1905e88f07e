package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the VK sign-in SDK's activity hooks (com.vk.sdk.VKUIHelper). The sign-in here
 * opens no screen of its own, so there is nothing to track or to receive.
 */
public class VKUIHelper {
	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
