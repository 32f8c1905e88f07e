/*
 * Fetches one album's tracks page by page. Each loadNextPart call asks the Api for partSize tracks
 * starting at offset, then moves offset forward by the number actually returned. restoreState can
 * resume from a saved "offset" value.
 */
package valreria.vkmuz.net.loader;

import android.os.Bundle;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;

import java.util.List;

public class AlbumLoader extends ContentLoader<List<Audio>>
{
	private Api api;
	private long uid;
	private long albumid;
	private int offset;
	private boolean group;
	private int partSize;

	public AlbumLoader(Api api, long uid, long albumid, boolean group, int partSize)
	{
		this.api = api;
		this.uid = uid;
		this.albumid = albumid;
		this.group = group;
		this.partSize = partSize;
		offset = 0;
	}

	@Override
	public void restoreState(Bundle opts)
	{
		if (opts != null)
		{
			offset = opts.getInt("offset", 0);
		}
	}

	@Override
	protected List<Audio> loadNextPart() throws Exception
	{
		// A group owner is sent as a negative id, so uid 42 with group set becomes -42.
		List<Audio> res = api.getAudio(group ? 0-uid : uid, albumid, null, (long) offset, (long) partSize);
		offset += res.size();
		return res;
	}
}
