package com.perm.kate.api;

import java.io.Serializable;

/**
 * Stand-in for the VK API client's user record (com.perm.kate.api.User): the fields the app reads.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public long uid;
	public String first_name;
	public String last_name;
	public String photo;
	public String photo_100;
	public int sex;
	public String birthdate;
	public int audios_count;
}
