package com.perm.utils;

import java.io.IOException;

/**
 * Stand-in for the VK API client's com.perm.utils.WrongResponseCodeException: an HTTP reply
 * without a valid status.
 */
public class WrongResponseCodeException extends IOException {
	private static final long serialVersionUID = 1L;

	public WrongResponseCodeException(String message) {
		super(message);
	}
}
