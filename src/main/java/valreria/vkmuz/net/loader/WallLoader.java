/*
 * Extracts audio attachments from an owner's wall posts, one page of posts per call. The optional
 * constructor argument sets the starting offset.
 */
package valreria.vkmuz.net.loader;

import valreria.funtools.loader.ContentLoader;

import com.perm.kate.api.Api;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.Audio;
import com.perm.kate.api.WallMessage;

import java.util.ArrayList;
import java.util.List;

public class WallLoader extends ContentLoader<List<Audio>>
{
	private Api api;
	private long uid;
	private int offset;
	private boolean group;
	private int partSize;

	public WallLoader(Api api, long uid, boolean group, int partSize)
	{
		this.api = api;
		this.uid = uid;
		this.group = group;
		this.partSize = partSize;
		offset = 0;
	}

	public WallLoader(Api api, long uid, boolean group, int partSize, int offset)
	{
		this(api, uid, group, partSize);
		this.offset = offset;
	}

	@Override
	protected List<Audio> loadNextPart() throws Exception
	{
		ArrayList<Audio> list = new ArrayList<Audio>();
		// Group walls are addressed by the negated id.
		ArrayList<WallMessage> messages = api.getWallMessages(group ? 0-uid : uid, partSize, offset);
		// The offset counts posts, not tracks: 20 posts holding 3 audios advance it by 20 and
		// return 3. A call can therefore return an empty list while later posts still exist.
		offset += messages.size();
		for (WallMessage m : messages)
		{
			if (m.attachments.size() >= 1)
			{
				for (Attachment a : m.attachments)
				{
					if (a.audio != null)
					{
						list.add(a.audio);
					}
				}
			}
		}
		return list;
	}
}
