/*
 * Pages through audio search results for a fixed query. The offset advances by each page's size,
 * and restoreState can resume from a saved "offset".
 */
package valreria.vkmuz.net.loader;

import android.os.Bundle;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;

import java.util.List;

public class SearchLoader extends ContentLoader<List<Audio>>
{
	private Api api;
	private Long offset;
	private Long partSize;
	private String query;
	private boolean singerOnly;

	public SearchLoader(Api api, String query, long partSize, boolean singerOnly)
	{
		this.api = api;
		this.query = query;
		this.singerOnly = singerOnly;
		this.partSize = new Long(partSize);
		offset = (long) 0;
	}

	@Override
	public void restoreState(Bundle opts)
	{
		if (opts != null)
		{
			offset = (long) opts.getInt("offset", 0);
		}
	}

	@Override
	protected List<Audio> loadNextPart() throws Exception
	{
		// singerOnly is forwarded as is, and the two empty strings fill the remaining search
		// parameters.
		List<Audio> list = api.searchAudio(query, "", "", partSize, offset, singerOnly);
		offset += list.size();
		return list;
	}
}
