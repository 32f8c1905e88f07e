package com.vk.sdk.api;

/**
 * Stand-in for the VK sign-in SDK's error (com.vk.sdk.api.VKError).
 */
public class VKError {
}
