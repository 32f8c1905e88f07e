/*
 * Plays a media URI given in a VIEW intent: http URLs go to MediaPlayer whole, other URIs by their
 * path. The player is prepared asynchronously; once prepared it starts, and a single-thread
 * executor begins a loop that posts an update message about every half second. The handler runs
 * updateUI on the main thread to refresh the play button, seek bar and time labels. Dragging the
 * bar pauses its updates and seeks on release, and onDestroy ends the loop and releases the
 * player.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import valreria.vkmuz.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExternalPlayActivity extends Activity {

	private static final String TAG = "ExternalPlayActivity";
	/**
	 * Message code the updater posts and MyHandler acts on.
	 */
	private static final int MSG_UPDATE = 11;

	private static boolean DEBUG = true;

	TextView title;

	TextView timeLast;
	TextView timeTo;

	ImageView playButton;

	SeekBar seekBar;

	MediaPlayer player;

	/**
	 * False while the user drags the seek bar.
	 */
	boolean cantouchseekbar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.external_play_activity);
		init();

		// The updater that sends to this handler starts only when preparation completes.
		handler = new MyHandler();

	}

	Handler handler;

	/**
	 * One thread, so the update loop runs its steps one after another.
	 */
	ExecutorService exec = Executors.newFixedThreadPool(1);

	/**
	 * Runs on the main thread. The play button's listener is replaced each tick to match whether
	 * the player is playing, and times show as m:ss, so 125 seconds becomes 2:05.
	 */
	private void updateUI() {
		if(player!= null) {
			if(player.isPlaying()) {
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						player.pause();

						playButton.setImageResource(R.drawable.player_play);
					}
				});
			}else {
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						player.start();
						playButton.setImageResource(R.drawable.player_pause);
					}
				});
			}

			// Milliseconds to whole seconds; the seek bar counts in seconds.
			int progress    = player.getCurrentPosition() / 1000;
			int duration    = player.getDuration() / 1000;

			seekBar.setMax(duration);
			// While the user drags the thumb, the bar keeps the dragged position.
			if(cantouchseekbar) {
				seekBar.setProgress(progress);
			}
			// Buffered percent to seconds: 40 percent of 300 seconds is 120.
			seekBar.setSecondaryProgress(buffered * duration / 100);

			timeLast.setText(String.valueOf(progress/60) + ":" + ((progress % 60 < 10) ? "0" : "") + String.valueOf(progress % 60));
			timeTo.setText(String.valueOf(duration/60) + ":" + ((duration % 60 < 10) ? "0" : "") + String.valueOf(duration % 60));
		}
	}


	boolean work = true;
	/**
	 * Buffered share of the media, as a percent from 0 to 100.
	 */
	int buffered = 0;

	private void init() {

		Intent intent = getIntent();

		String action       = intent.getAction();
		String type         = intent.getType();

		// Needs the VIEW action and a MIME type; any other intent closes the screen.
		if (Intent.ACTION_VIEW.equals(action) && type != null) {

			Uri uri             = intent.getData();

			if(uri != null) {
				String url = uri.toString();

				// Web URLs are passed as they are; other URIs pass only their path.
				if(url.startsWith("http")) {
					handleGoodData(url);
				}else {
					handleGoodData(uri.getPath());
				}
			}

		}else {
			finish();
		}


	}

	/**
	 * Views come first because the buffering listener checks seekBar; if setDataSource throws, the
	 * error is printed and preparation never starts.
	 */
	private void handleGoodData(String path) {

		File f = new File(path);

		initViews(path);

		player = new MediaPlayer();
		initPlayer(player);

		try {
			player.setDataSource(path);

			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// a local file is fully available, so the whole bar can be sought
		if(f.exists()) {
			buffered = 100;
		}
	}

	// posts a UI update every half second while the activity is alive
	private Runnable updater = new Runnable() {

		@Override
		public void run() {
			try {
				handler.sendEmptyMessage(MSG_UPDATE);
				Thread.sleep(500);
				Thread.yield();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(work) {
				exec.execute(updater);
			}
		}
	};


	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_UPDATE) {
				updateUI();
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the loop after its current wait; the player is nulled, so a late update does
		// nothing.
		work = false;

		if(player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds the views; the title shows the raw path.
	 */
	private void initViews(String path) {
		title = (TextView )findViewById(R.id.ext_player_title);
		title.setText(path);

		timeLast = (TextView)findViewById(R.id.ext_player_time_last);
		timeTo = (TextView)findViewById(R.id.ext_player_time_to);

		playButton = (ImageView) findViewById(R.id.ext_player_play_button);

		seekBar = (SeekBar) findViewById(R.id.ext_player_seek_bar);


		initSeekBar(this.seekBar);
	}

	private void initPlayer(MediaPlayer player) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});


		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes MediaPlayer call the completion listener after an error.
				return false;
			}
		});

		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if(seekBar!= null) {
					// The buffering percent feeds the seek bar's secondary progress at the next
					// update.
					buffered = percent;
				}

			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// Playback and the update loop start only once the media is prepared.
				exec.execute(updater);
			}
		});

	}

	private void initSeekBar(SeekBar seek) {
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// the user can't seek past the buffered part
				if(fromUser) {
					// A drag cannot pass the buffered part; for a local file, buffered is 100, so
					// the whole bar is open.
					if(progress > seekBar.getSecondaryProgress()) {
						seekBar.setProgress(seekBar.getSecondaryProgress());
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				cantouchseekbar = false;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				cantouchseekbar = true;

				if(player != null) {
					// Seconds on the bar back to milliseconds for seekTo.
					player.seekTo(seekBar.getProgress() * 1000);
				}

			}
		});

	}
}
