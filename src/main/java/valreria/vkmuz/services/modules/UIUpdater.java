/*
 * Collects player status fields into one PlayerStatusWrapper and pushes it to the UI callback that
 * the service supplies. Each setter stores its value, ORs the matching bit into the wrapper's mask
 * and returns this, so calls can be chained before update() sends the whole wrapper through
 * onInfoChanged. The mask is never cleared, so on a reused instance the bits from earlier setters
 * stay set across updates. get() returns a new instance with a new wrapper on every call.
 */
package valreria.vkmuz.services.modules;

import android.os.RemoteException;

import valreria.vkmuz.services.IVKMusicServiceUICallBack;
import valreria.vkmuz.services.PlayerStatusWrapper;
import valreria.vkmuz.services.VKMusicService;

public class UIUpdater {

	/**
	 * Every setter writes into this one object and update() sends it unchanged; the mask bits
	 * record which fields were set.
	 */
	PlayerStatusWrapper wrapper = new PlayerStatusWrapper();
	private VKMusicService.UICallBackGetter callBackGetter;

	UIUpdater(VKMusicService.UICallBackGetter callBackGetter) {
		this.callBackGetter = callBackGetter;
	}

	public static UIUpdater get(VKMusicService.UICallBackGetter callBackGetter) {
		return new UIUpdater(callBackGetter);
	}

	public void update() {

		// Nothing is sent when either the getter or the callback it returns is null, so updates
		// made while no UI is attached are dropped; a RemoteException from the call is only
		// printed.
		if (callBackGetter != null) {
			IVKMusicServiceUICallBack uiCallBack = callBackGetter
					.getUICallBack();
			if (uiCallBack != null) {
				try {
					uiCallBack.onInfoChanged(wrapper);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public UIUpdater setTitle(String title) {
		wrapper.title = title;
		wrapper.mask |= PlayerStatusWrapper.TITLE_BIT;
		return this;
	}

	public UIUpdater setArtist(String artist) {
		wrapper.artist = artist;
		wrapper.mask |= PlayerStatusWrapper.ARTIST_BIT;
		return this;
	}

	public UIUpdater setCached(boolean cached) {
		wrapper.cached = cached;
		wrapper.mask |= PlayerStatusWrapper.CACHED_BIT;
		return this;
	}

	public UIUpdater setPlaying(boolean isPlaying) {
		wrapper.isPlaying = isPlaying;
		wrapper.mask |= PlayerStatusWrapper.ISPLAYING_BIT;
		return this;
	}

	public UIUpdater setDuration(long duration) {
		wrapper.duration = duration;
		wrapper.mask |= PlayerStatusWrapper.DURATION_BIT;
		return this;
	}

	public UIUpdater setProgress(long progress) {
		wrapper.progress = progress;
		wrapper.mask |= PlayerStatusWrapper.PROGRESS_BIT;
		return this;
	}

	public UIUpdater setBuffered(int buffered) {
		wrapper.buffered = buffered;
		wrapper.mask |= PlayerStatusWrapper.BUFFERED_BIT;
		return this;
	}

	public UIUpdater setAid(long aid) {
		wrapper.aid = aid;
		wrapper.mask |= PlayerStatusWrapper.AID_BIT;
		return this;
	}

	public UIUpdater setOid(long oid) {
		wrapper.oid = oid;
		wrapper.mask |= PlayerStatusWrapper.OID_BIT;
		return this;
	}

	public UIUpdater setPath(String path) {
		wrapper.path = path;
		wrapper.mask |= PlayerStatusWrapper.PATH_BIT;
		return this;
	}

	public UIUpdater setCoverPath(String coverPath) {
		wrapper.coverPath = coverPath;
		wrapper.mask |= PlayerStatusWrapper.COVER_PATH_BIT;
		return this;
	}

	/**
	 * Wave data and sampling rate share a single mask bit, so both are written together under
	 * WAVE_PATH_BIT.
	 */
	public UIUpdater setWave(byte[] wave, int samplingRate) {
		wrapper.wave = wave;
		wrapper.samplingRate = samplingRate;
		wrapper.mask |= PlayerStatusWrapper.WAVE_PATH_BIT;
		return this;
	}

	public UIUpdater setBitRate(int bitRate) {
		wrapper.bitRate = bitRate;
		wrapper.mask |= PlayerStatusWrapper.BITRATE_BIT;
		return this;
	}

}
