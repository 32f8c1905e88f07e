/*
 * Parcelable snapshot of player state handed to onInfoChanged callbacks, together with a bit mask
 * that says which fields changed. The *_BIT constants are powers of two, so several of them can be
 * combined in mask and tested with needChange. Because a Parcel stores values without names,
 * writeToParcel and readFromParcel must keep the same field order and types. The private
 * constructor and CREATOR rebuild an instance from a parcel on the receiving side.
 */
package valreria.vkmuz.services;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerStatusWrapper implements Parcelable {

	/**
	 * These are bit flags for mask, combined with |. For example, TITLE_BIT | PROGRESS_BIT is 6.
	 */
	public static final int ARTIST_BIT = 1;
	public static final int TITLE_BIT = 2;
	public static final int PROGRESS_BIT = 4;
	public static final int BUFFERED_BIT = 8;
	public static final int DURATION_BIT = 16;
	public static final int ISPLAYING_BIT = 32;
	public static final int CACHED_BIT = 64;
	public static final int AID_BIT = 128;
	public static final int OID_BIT = 256;
	public static final int PATH_BIT = 512;
	public static final int COVER_PATH_BIT = 1024;
	public static final int WAVE_PATH_BIT = 2048;
	public static final int BITRATE_BIT = 4096;

	public String artist;
	public String title;
	public long progress;
	public long duration;
	public boolean isPlaying;
	public boolean cached;
	public long aid;
	public long oid;
	public String path;
	public int buffered;
	public String coverPath;
	/**
	 * Starts as a one-byte array rather than null, so writeToParcel can read wave.length.
	 */
	public byte[] wave = new byte[1];
	public int samplingRate;
	public int bitRate;

	public int mask = 0;

	/**
	 * True when any bit of parameterMask is set in mask. With mask 6, needChange(PROGRESS_BIT)
	 * gives 6 & 4 = 4, so true, while needChange(ARTIST_BIT) gives 0, so false.
	 */
	public boolean needChange(int parameterMask) {
		return (mask & parameterMask) > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(artist);
		dest.writeString(title);
		// Booleans travel as the ints 1 or 0 and are read back by comparing with 1.
		dest.writeInt(isPlaying ? 1 : 0);
		dest.writeLong(duration);
		dest.writeLong(progress);
		dest.writeInt(buffered);
		dest.writeInt(mask);
		dest.writeInt(cached ? 1 : 0);
		dest.writeLong(aid);
		dest.writeLong(oid);
		dest.writeString(path);
		dest.writeString(coverPath);
		// The length goes first so the reader can allocate an array of exactly that size before
		// readByteArray fills it.
		dest.writeInt(wave.length);
		dest.writeByteArray(wave);
		dest.writeInt(samplingRate);
		dest.writeInt(bitRate);
	}

	// В котором порядке писал в writeToParcel в таком порядке и читаю тут!!!
	public void readFromParcel(Parcel parcel) {
		artist = parcel.readString();
		title = parcel.readString();
		isPlaying = parcel.readInt() == 1;
		duration = parcel.readLong();
		progress = parcel.readLong();
		buffered = parcel.readInt();
		mask = parcel.readInt();
		cached = parcel.readInt() == 1;
		aid = parcel.readLong();
		oid = parcel.readLong();
		path = parcel.readString();
		coverPath = parcel.readString();
		int waveLength = parcel.readInt();
		wave = new byte[waveLength];
		parcel.readByteArray(wave);
		samplingRate = parcel.readInt();
		bitRate = parcel.readInt();
	}

	private PlayerStatusWrapper(Parcel parcel) {
		this.readFromParcel(parcel);
	}

	public PlayerStatusWrapper() {
	}

	/**
	 * The Parcelable contract requires this; the platform uses it to rebuild instances and arrays
	 * from a parcel.
	 */
	public static final Parcelable.Creator<PlayerStatusWrapper> CREATOR = new Parcelable.Creator<PlayerStatusWrapper>() {
		public PlayerStatusWrapper createFromParcel(Parcel in) {
			return new PlayerStatusWrapper(in);
		}

		public PlayerStatusWrapper[] newArray(int size) {
			return new PlayerStatusWrapper[size];
		}
	};
}
