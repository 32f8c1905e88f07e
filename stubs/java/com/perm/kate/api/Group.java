package com.perm.kate.api;

/**
 * Stand-in for the VK API client's community record (com.perm.kate.api.Group): the fields the app
 * reads.
 */
public class Group {
	public long gid;
	public String name;
	public String photo;
}
