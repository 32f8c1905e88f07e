/*
 * Pages through popular tracks for one genre. The offset advances by each returned count, and
 * restoreState resumes from a saved "offset".
 */
package valreria.vkmuz.net.loader;

import android.os.Bundle;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;

import java.util.List;

public class PopularAudiosLoader extends ContentLoader<List<Audio>>
{
	private Api api;
	private int genre;
	private Long offset;
	private Long partSize;

	public PopularAudiosLoader(Api api, long partSize, int genre)
	{
		this.api = api;
		this.genre = genre;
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
		// Each call moves the offset by the count actually returned.
		List<Audio> list = api.getPopularAudio(offset, partSize, genre);
		offset += list.size();
		return list;
	}
}
