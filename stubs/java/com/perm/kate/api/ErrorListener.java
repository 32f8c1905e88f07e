package com.perm.kate.api;

/**
 * Stand-in for the VK API client's error callback (com.perm.kate.api.ErrorListener): told of each
 * error answer before the KException is thrown.
 */
public interface ErrorListener {
	void onError(int errorCode, String errorString);
}
