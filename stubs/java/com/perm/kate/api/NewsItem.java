package com.perm.kate.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the VK API client's news feed entry (com.perm.kate.api.NewsItem).
 */
public class NewsItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long from_id;
	/**
	 * Unix time in seconds.
	 */
	public long date;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
}
