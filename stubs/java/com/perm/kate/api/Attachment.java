package com.perm.kate.api;

import java.io.Serializable;

/**
 * Stand-in for the VK API client's post attachment (com.perm.kate.api.Attachment). The app reads
 * only the audio; other kinds (links) come with audio null.
 */
public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;

	public Audio audio;
}
