/*
 * Pages through one owner's videos, partSize per call. The offset starts at 0 for each new
 * instance and advances by the count returned.
 */
package valreria.vkmuz.net.loader;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Video;

import java.util.ArrayList;

public class VideosLoader extends ContentLoader<ArrayList<Video>>
{
	private Long offset = (long) 0;
	private final Api api;
	private Long partSize;
	private long uid;

	public VideosLoader(Api api, long uid, long partSize)
	{
		this.api = api;
		this.uid = uid;
		this.partSize = new Long(partSize);
		offset = (long) 0;
	}

	@Override
	protected ArrayList<Video> loadNextPart() throws Exception
	{
		// A page smaller than partSize still moves the offset correctly, for example from 0 to 12.
		ArrayList<Video> list = api.getVideo(null, uid, null, null, partSize, offset);
		offset += list.size();
		return list;
	}
}
