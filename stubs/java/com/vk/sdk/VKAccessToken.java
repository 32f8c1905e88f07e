package com.vk.sdk;

/**
 * Stand-in for the VK sign-in SDK's token (com.vk.sdk.VKAccessToken).
 */
public class VKAccessToken {
	public final String accessToken;
	public final String userId;

	public VKAccessToken(String accessToken, String userId) {
		this.accessToken = accessToken;
		this.userId = userId;
	}
}
