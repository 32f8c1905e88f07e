package com.perm.kate.api;

import java.util.TreeMap;

/**
 * Stand-in for the VK API client's playable video links (com.perm.kate.api.VideoUrlWrapper):
 * file URLs by quality (height in pixels).
 */
public class VideoUrlWrapper {
	public final TreeMap<Integer, String> urls = new TreeMap<Integer, String>();

	/**
	 * The highest quality, or null when the video has no file.
	 */
	public String getBestUrl() {
		return urls.isEmpty() ? null : urls.lastEntry().getValue();
	}
}
