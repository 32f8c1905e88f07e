/*
 * Pages through all of an owner's tracks: each call fetches partSize items from offset and
 * advances offset by the returned count, and restoreState can resume from a saved "offset".
 */
package valreria.vkmuz.net.loader;

import android.os.Bundle;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;

import java.util.List;

public class AllAudiosLoader extends ContentLoader<List<Audio>>
{
	private Api api;
	private long uid;
	private Long offset;
	private Long partSize;
	private boolean group;

	public AllAudiosLoader(Api api, long uid, boolean group, long partSize)
	{
		this.api = api;
		this.uid = uid;
		this.group = group;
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
		// A short page moves the cursor only by what came back, so 7 items fetched from offset 50
		// make the next request start at 57.
		List<Audio> list = api.getAudio(group ? 0-uid : uid, (long) 0, null, offset, partSize);
		offset += list.size();
		return list;
	}
}
