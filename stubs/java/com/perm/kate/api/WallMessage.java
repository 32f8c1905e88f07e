package com.perm.kate.api;

import java.util.ArrayList;

/**
 * Stand-in for the VK API client's wall post (com.perm.kate.api.WallMessage).
 */
public class WallMessage {
	public long id;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
}
