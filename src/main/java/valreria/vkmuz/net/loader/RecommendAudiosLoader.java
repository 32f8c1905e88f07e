/*
 * Pages through recommended tracks for a user id. When group is set, every call returns an empty
 * list and the offset never moves.
 */
package valreria.vkmuz.net.loader;

import android.os.Bundle;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;

import java.util.ArrayList;
import java.util.List;

public class RecommendAudiosLoader extends ContentLoader<List<Audio>>
{
	private Api api;
	private long uid;
	private boolean group;
	private Long offset;
	private Long partSize;

	public RecommendAudiosLoader(Api api, long uid, boolean group, long partSize)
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
		List<Audio> list = new ArrayList<Audio>();
		if (!group)
		{
			// group is always false here, so the raw uid is what gets sent.
			list = api.getUserRecommendationsAudio(group ? 0-uid : uid, offset, partSize);
			// Advancing by the returned count keeps pages contiguous even when the server returns
			// fewer than partSize.
			offset += list.size();
		}
		return list;
	}
}
