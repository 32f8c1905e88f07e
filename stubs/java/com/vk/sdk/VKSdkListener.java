package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK sign-in SDK's callbacks (com.vk.sdk.VKSdkListener).
 */
public abstract class VKSdkListener {
	public abstract void onCaptchaError(VKError captchaError);

	public abstract void onTokenExpired(VKAccessToken expiredToken);

	public abstract void onAccessDenied(VKError authorizationError);

	public void onAcceptUserToken(VKAccessToken token) {
	}

	public void onReceiveNewToken(VKAccessToken newToken) {
	}

	public void onRenewAccessToken(VKAccessToken token) {
	}
}
