/*
 * Wraps a MediaPlayer so it can play local files or stream http sources. For a stream,
 * setDataSource creates a StreamLoader that writes into a cache file, and prepareAsync runs it on
 * a single worker thread. The loader's progress callback then reports buffering, prepares the
 * player from the partial file once the first frame arrives, and resumes playback that stalled at
 * the end of the downloaded data. loaderSync guards the loader and the state that callback uses.
 * Each start re-applies the saved equalizer and bass boost, and reset returns everything to IDLE.
 */
package valreria.vkmuz.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import valreria.vkmuz.media.ndplayer.StreamLoader;
import valreria.vkmuz.media.ndplayer.StreamLoaderListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NDPlayer {

	private static final String TAG = "NDPlayer";
	private MediaPlayer player;
	private OnCompletionListener onCompletionListener;
	private OnPreparedListener onPreparedListener;
	private OnBufferingListener onBufferingListener;
	BassBoost boost;
	/**
	 * True only between an http setDataSource and reset. It switches the completion and prepared
	 * handling into streaming mode.
	 */
	boolean stream = false;
	/**
	 * Has one thread, so loaders run one after another, off the caller's thread.
	 */
	private ExecutorService ex = Executors.newFixedThreadPool(1);

	private StreamLoader loader;
	private Object loaderSync = new Object();
	private File bufFIle;
	private String cachepath;
	private Context context;

	/**
	 * Position saved when playback reaches the end of the buffered data. The next progress
	 * callback seeks back to it.
	 */
	private int resumePosition;
	private boolean needToResumeAfterBuffering = false;

	/**
	 * Ensures the player is prepared from the cache file only once per stream. An error clears it
	 * so a later frame can try again.
	 */
	private boolean fireFirstPacket = false;

	Equalizer mEqualizer;
	private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.v(TAG, "error my: " + what + " extra:" + extra);
			fireFirstPacket = false;
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};
	private Visualizer mVisualizer;

	private boolean useEqGUI = false;
	private Visualizer.OnDataCaptureListener visualListener;
	private boolean prepared = false;
	private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.v(TAG, "ST:PREPARED");
			// Gates seekTo, pause, start, getDuration and getCurrentPosition, which are skipped or
			// return 0 until this is set.
			prepared=true;
			if (onPreparedListener != null)
				onPreparedListener.onPrepared(NDPlayer.this);
			// A local source is fully available, so buffering is reported as 100 right away.
			if (!stream)
				if (onBufferingListener != null)
					onBufferingListener.onBufferingUpdate(NDPlayer.this, 100);

		}
	};


	private State state = State.IDLE;
	StreamLoaderListener loaderCallBack = new StreamLoaderListener() {
		@Override
		public void onLoadStart(StreamLoader loader) {

		}

		@Override
		public void onLoadEnd(StreamLoader loader) {

		}

		@Override
		public void onProgressChange(final String path, long loadedSize, long size,
				boolean frame, String loaderId) {
			synchronized (loaderSync) {
				// Ignores progress from a loader that reset or a newer setDataSource has replaced,
				// by comparing loader ids.
				if (loader == null
						|| !loaderId.equals(loader.getLoaderId())) {
					return;
				}

				if (onBufferingListener != null) {
					// For example, 512000 of 2048000 bytes loaded gives 25.
					int procent = (int) (loadedSize / (float) size * 100);
					onBufferingListener.onBufferingUpdate(NDPlayer.this, procent);
				}

				// When the first audio frame is reported, the player is prepared from the partly
				// written cache file.
				if (frame && !fireFirstPacket) {
					try {
						if (bufFIle == null)
							return;
						player.reset();
						fireFirstPacket = true;
						player.setDataSource(bufFIle.getAbsolutePath());
						player.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
						// Fallback: reset drops the loader, so prepareAsync then prepares
						// MediaPlayer directly from the remote path.
						Log.v(TAG, "try to start in OLD MODE");
						reset();
						try {
							player.setDataSource(path);
							prepareAsync();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				if (needToResumeAfterBuffering) {
					needToResumeAfterBuffering = false;
					// Resumes only if the player was already prepared. Otherwise the saved
					// position is discarded together with the flag.
					if (prepared) {
					player.seekTo(resumePosition);
					startPlayerInternal();
					}
				}
			}
		}

		@Override
		public void onDownloadError(StreamLoader loader, String error) {

		}
	};

	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			if (stream) {
				synchronized (loaderSync) {
					if (loader == null) {
						return;
					} else if (loader.isWork()) {
						needToResumeAfterBuffering = true;
						resumePosition = player.getCurrentPosition();
						return;
					} else {
						int currentPosition = player.getCurrentPosition();
						int duration = player.getDuration();
						// The download has finished but playback stopped early. For example, with
						// a 200000 ms duration, any stop before 196000 ms continues from the same
						// point instead of completing.
						if (currentPosition < duration * 0.98f) {
							player.seekTo(currentPosition);
							Log.v(TAG, "kostyl fix");
							startPlayerInternal();
							return;
						}
					}
				}
			}

			state = State.COMPLETE;
			Log.v(TAG, "FIRE:onCompletion");

			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(NDPlayer.this);
			}
		}
	};

	/**
	 * The internal listeners are attached once here. They stay on the same MediaPlayer across
	 * reset calls.
	 */
	public NDPlayer(String cachepath, Context context) {
		this.cachepath = cachepath;
		this.context = context;
		player = new MediaPlayer();
		  Log.d(TAG, "MediaPlayer audio session ID: "+player.getAudioSessionId());
		
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);

		player.setOnErrorListener(onErrorListener);
	}

	/**
	 * Releases any previous effects first and creates new ones on the current audio session. When
	 * no settings are saved, it leaves no effects active.
	 */
	private void initEQ() {
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		if (boost != null) {
			boost.release();
		}
		EqSaver loaded = EqSaver.load(context);
		if (loaded != null) {
			int audioSessionId = player.getAudioSessionId();
			mEqualizer = new Equalizer(0, audioSessionId);
			mEqualizer.setEnabled(true);
			short max = mEqualizer.getNumberOfBands();
			short[] b = loaded.bandlevels;
			// The loop count comes from the device equalizer, and each band takes the saved level
			// at the same index.
			for (short i = 0; i < max; i++) {
				mEqualizer.setBandLevel(i, b[i]);
			}
			boost = new BassBoost(0, audioSessionId);
			boost.setEnabled(true);
			boost.setStrength(loaded.bassBoost);
		} else {
			Log.v(TAG, "error: saver not loaded");
		}
	}

	public int getAudioSessionId() {
		if (player != null) {
			return player.getAudioSessionId();
		}
		return 0;
	}

	private void startPlayerInternal() {
		  Log.d(TAG, "MediaPlayer audio session ID: "+player.getAudioSessionId());
		player.start();
		// Effects are rebuilt on every start, so newly saved settings take effect at the next
		// start or resume.
		initEQ();
	}

	private void pauseVisualizer() {
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
		}
	}

	public void setVisualizerListener(Visualizer.OnDataCaptureListener list) {
		this.visualListener = list;
	}

	/**
	 * Does nothing unless useEqGUI is set. It creates the visualizer once, with the largest
	 * capture size, and forwards both waveform and FFT data to visualListener at half the maximum
	 * rate.
	 */
	private void setupVisualizer() {
		if (useEqGUI) {
			if (mVisualizer == null) {
				// Create the Visualizer object and attach it to our media
				// player.
				int audioSessionId = player.getAudioSessionId();
				mVisualizer = new Visualizer(audioSessionId);
				mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				mVisualizer
						.setDataCaptureListener(
								new Visualizer.OnDataCaptureListener() {
									public void onWaveFormDataCapture(
											Visualizer visualizer, byte[] bytes,
											int samplingRate) {
										if (visualListener != null) {

											visualListener
													.onWaveFormDataCapture(
															visualizer, bytes,
															samplingRate);
										}
									}

									public void onFftDataCapture(
											Visualizer visualizer, byte[] bytes,
											int samplingRate) {
										if (visualListener != null) {

											visualListener.onFftDataCapture(
													visualizer, bytes,
													samplingRate);
										}
									}
								},

								Visualizer.getMaxCaptureRate() / 2, true, true);
			}
			mVisualizer.setEnabled(true);
		}
	}

	public static enum State {
		PLAYING, PAUSED, PREPARING, IDLE, COMPLETE
	}

	public interface OnCompletionListener {
		public void onCompletion(NDPlayer player);

	}

	public interface OnPreparedListener {
		public void onPrepared(NDPlayer player);
	}

	public interface OnBufferingListener {
		public void onBufferingUpdate(NDPlayer mp, int buffered);
	}

	public void setOnCompletionListener(OnCompletionListener calllback) {
		this.onCompletionListener = calllback;
	}

	public void setOnPreparedListener(OnPreparedListener calllback) {
		this.onPreparedListener = calllback;
	}

	public void setOnBufferingListener(OnBufferingListener calllback) {
		this.onBufferingListener = calllback;
	}

	private File getCacheFile() {
		// The timestamp gives each stream its own file name in the cache directory.
		return new File(cachepath + File.separator + "cache"
				+ System.currentTimeMillis() + ".m4a");
	}

	public void prepareAsync() {
		Log.v(TAG, "PREPARE");
		// A paused player keeps PAUSED while it prepares, so isPlaying stays false.
		if (state != State.PAUSED) {
			state = State.PREPARING;
		}
		synchronized (loaderSync) {
			if (loader != null) {
				// For a stream the player is not prepared here. Preparation happens later, from
				// the loader's first-frame progress callback.
				ex.execute(loader);
			} else {
				player.prepareAsync();
			}
		}
	}

	public void reset() {
		Log.v(TAG, "RESET");
		synchronized (loaderSync) {
			if (loader != null) {
				// Cancelling under the lock, then nulling the loader, makes later callbacks from
				// that loader fail the id check.
				loader.cancel();
			}
			loader = null;
		}
		pauseVisualizer();
		player.reset();
		mVisualizer = null;
		prepared=false;
		this.state = State.IDLE;
		fireFirstPacket = false;
		bufFIle = null;
		stream = false;
	}

	public void setDataSource(String path) throws IOException {
		// Any path starting with "http" is streamed through a loader. Everything else goes
		// straight to MediaPlayer.
		if (!path.startsWith("http")) {
			player.setDataSource(path);
		} else {
			stream = true;
			bufFIle = getCacheFile();
			synchronized (loaderSync) {
				loader = new StreamLoader(bufFIle.getAbsolutePath(), path,
						loaderCallBack);
			}
		}
	}

	public boolean isPlaying() {
		// PREPARING counts as playing, so a track that is still loading reports true.
		return state == State.PLAYING || state == State.PREPARING;
	}

	public State getState() {

		return state;
	}

	public void pause() {
		Log.v(TAG, "PAUSE");
		// The state changes even before preparation, while the player itself is paused only once
		// it is prepared.
		state = State.PAUSED;
		if (prepared) {
			player.pause();
			pauseVisualizer();
		}
	}

	public void start() {
		Log.v(TAG, "START");
		// Before preparation only the state is recorded, and nothing starts here.
		if (prepared) {
			startPlayerInternal();
		}
		state = State.PLAYING;
	}

	public void seekTo(int progress) {
		if (prepared)
		player.seekTo(progress);
	}

	public int getDuration() {
		return prepared?player.getDuration():0;
	}

	public int getCurrentPosition() {
		return prepared?player.getCurrentPosition():0;
	}

}
