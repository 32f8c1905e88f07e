/*
 * Pages through video search results for a query. Each call requests partSize items from offset
 * and then advances offset by the number returned.
 */
package valreria.vkmuz.net.loader;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Video;

import java.util.ArrayList;

public class VideosSearchLoader extends ContentLoader<ArrayList<Video>>
{
	private Long offset = (long) 0;
	private final Api api;
	private Long partSize;
	private String query;
	private long uid;

	public VideosSearchLoader(Api api, String query, long uid, long partSize)
	{
		this.api = api;
		this.query = query;
		this.uid = uid;
		this.partSize = new Long(partSize);
		offset = (long) 0;
	}

	@Override
	protected ArrayList<Video> loadNextPart() throws Exception
	{
		// With no restoreState here, a new instance always starts from the first result.
		ArrayList<Video> list = api.searchVideo(query, "2", null, partSize, offset);
		offset += list.size();
		return list;
	}
}
