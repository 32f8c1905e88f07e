package com.perm.kate.api;

/**
 * Stand-in for the VK API client's audio album record (com.perm.kate.api.AudioAlbum).
 */
public class AudioAlbum {
	public long album_id;
	public String title;
}
