package com.perm.kate.api;

/**
 * Stand-in for the VK API client's error answer (com.perm.kate.api.KException).
 */
public class KException extends Exception {
	private static final long serialVersionUID = 1L;

	public KException(String message) {
		super(message);
	}
}
