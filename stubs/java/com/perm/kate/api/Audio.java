package com.perm.kate.api;

import java.io.Serializable;

/**
 * Stand-in for the VK API client's audio record (com.perm.kate.api.Audio): the fields the app
 * reads and writes. Filled by the Api stand-in from its data file.
 */
public class Audio implements Serializable {
	private static final long serialVersionUID = 1L;

	public long aid;
	public long owner_id;
	public String artist;
	public String title;
	public long duration;
	public String url;
	public Long lyrics_id;
	/**
	 * The server does not send it: 0, which the app's lists show as an unknown bitrate.
	 */
	public long filelength;
	/**
	 * Set by the app: the cover file chosen for this audio.
	 */
	public String coverPath;
	/**
	 * Set by the app for audios found in the news feed: who shared it, and the feed entry.
	 */
	public User addedBy;
	public NewsItem newsItem;
}
