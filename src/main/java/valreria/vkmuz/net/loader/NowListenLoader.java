/*
 * Builds a feed of tracks that others are playing from a news search for a fixed hashtag. Each
 * page collects every audio attachment, tags it with the posting user and its news item, and then
 * collapses runs of the same track. Paging relies on the nextFrom cursor that the previous
 * response returned.
 */
package valreria.vkmuz.net.loader;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.Audio;
import com.perm.kate.api.NewsItem;
import com.perm.kate.api.Newsfeed;
import com.perm.kate.api.User;

import java.util.ArrayList;
import java.util.List;

public class NowListenLoader extends ContentLoader<List<Audio>>
{
	/**
	 * The cursor starts empty, so the first request fetches the newest page.
	 */
	public String nextFrom = "";
	private Api api;
	private Long partSize;

	public NowListenLoader(Api api, long partSize)
	{
		this.api = api;
		this.partSize = new Long(partSize);
	}

	/**
	 * Linear scan of the page's profiles. If no profile matches, it returns a blank User instead
	 * of null.
	 */
	private User getUserById(Newsfeed feed, long id)
	{
		User res = new User();
		for (User u : feed.profiles)
		{
			if (u.uid == id)
			{
				res = u;
				break;
			}
		}
		return res;
	}

	public static class Wrapper
	{
		public List<NewsItem> items;
		public List<User> users;
		public List<Audio> audios;
	}

	@Override
	protected List<Audio> loadNextPart() throws Exception
	{
		List<Audio> list = new ArrayList<Audio>();

		Newsfeed newsfeed = api.searchNews("#VKMusicPlayer", -1L, -1L, partSize, nextFrom);
		List<NewsItem> items = newsfeed.items;
		Audio a;
		for (int l = 0; l < items.size(); l++)
		{
			NewsItem i = items.get(l);
			ArrayList<Attachment> attachments = i.attachments;
			for (Attachment at : attachments)
			{
				if ((a = at.audio) != null)
				{
					a.addedBy = getUserById(newsfeed, i.from_id);
					a.newsItem = i;
					list.add(a);
				}
			}
		}
		// Stored so the next call continues after this page.
		nextFrom = newsfeed.next_from;

		List<Audio> filtered = new ArrayList<Audio>();

		// drop consecutive duplicates of the same audio
		if (list.size() > 0)
		{
			// The loop starts at index 0, which equals prev, so the first track is not added
			// twice. A, A, B, A becomes A, B, A, because only adjacent repeats are dropped.
			Audio prev = list.get(0);
			filtered.add(prev);
			for (Audio pa : list)
			{
				if (prev.aid != pa.aid || prev.owner_id != pa.owner_id)
				{
					filtered.add(pa);
					prev = pa;
				}
			}
		}
		return filtered;
	}
}
