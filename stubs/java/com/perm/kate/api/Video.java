package com.perm.kate.api;

/**
 * Stand-in for the VK API client's video record (com.perm.kate.api.Video): the fields the app
 * shows, and the player page URL that getVideoUrl resolves.
 */
public class Video {
	public String title;
	public String description;
	public long duration;
	public String image;
	public String player;
}
