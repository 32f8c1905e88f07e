package com.vk.sdk;

import java.util.UUID;

import com.perm.kate.api.Api;
import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK sign-in SDK's entry point (com.vk.sdk.VKSdk). The sign-in service here
 * accepts at once: authorize hands the listener a new token for the user of the Api stand-in's
 * data file, as the real service does after the user accepts.
 */
public class VKSdk {
	private static VKSdkListener listener;

	public static void initialize(VKSdkListener sdkListener, String appId, VKAccessToken token) {
		listener = sdkListener;
	}

	public static void authorize(String... scope) {
		try {
			VKAccessToken token = new VKAccessToken(UUID.randomUUID().toString(), String.valueOf(Api.readData().getLong("user_id")));
			listener.onReceiveNewToken(token);
		} catch (Exception e) {
			listener.onAccessDenied(new VKError());
		}
	}
}
