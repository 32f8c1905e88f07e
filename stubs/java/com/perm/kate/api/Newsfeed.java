package com.perm.kate.api;

import java.util.ArrayList;

/**
 * Stand-in for the VK API client's news feed page (com.perm.kate.api.Newsfeed): the entries, the
 * authors among them, and the cursor of the next page.
 */
public class Newsfeed {
	public ArrayList<NewsItem> items = new ArrayList<NewsItem>();
	public ArrayList<User> profiles = new ArrayList<User>();
	public String next_from;
}
