/*
 * Equalizer screen for the player's audio session. onStart binds the music service, and once it
 * connects initUI builds one seek bar per equalizer band, a spinner of presets and a bass bar.
 * Releasing any bar, or picking a preset, runs changeEq, which makes a fresh Equalizer and
 * BassBoost on the current session, applies every bar and saves the levels with EqSaver. Effects
 * are made only while the service reports a non-zero session id, the last ones made are released
 * at destroy, and onStop unbinds.
 */
package valreria.vkmuz.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import valreria.vkmuz.R;
import valreria.vkmuz.media.EqSaver;
import valreria.vkmuz.services.IVKMusicService;
import valreria.vkmuz.services.VKMusicService;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends AppCompatActivity {
	private static final String TAG = "EqualizerActivity";

	/**
	 * Bass strength bar with a range of 0 to 1000; its progress is passed to BassBoost as is.
	 */
	private SeekBar bassSeek;

	/**
	 * One bar per band, in band index order; changeEq reads bar i as band i, so the list must hold
	 * at least as many bars as the equalizer has bands.
	 */
	private List<SeekBar> seekBars;

	private IVKMusicService mService;
	private boolean mBound;

	/**
	 * The effects this screen made last; each is released before the next is made, and at destroy.
	 */
	private Equalizer equalizer;
	private BassBoost boost;

	/**
	 * Reset in initUI before a new spinner listener is attached.
	 */
	boolean initialSelectionSkipped = false;

	private ServiceConnection vkServiceConnection = new VKServiceConnection();


	/**
	 * Shared by the band bars and the bass bar; effects are rebuilt only when a drag ends, not at
	 * each step of progress.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			changeEq();
		}
	};

	/**
	 * Converts density-independent pixels to pixels, for example 100 dip at density 2.0 gives 200.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

		setSupportActionBar(toolbar);

		ActionBar actionbar = getSupportActionBar();

		actionbar.setTitle("Equalizer");
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);


	}

	/**
	 * Needs mService set, so it runs from onServiceConnected; each call clears and rebuilds the
	 * band rows.
	 */
	private void initUI() {
		int sessionId = 0;
		try {
			sessionId = mService.getPlayerSessionId();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// If the remote call throws, sessionId stays 0 and nothing is built.
		if(sessionId != 0) {
			this.seekBars = new ArrayList<SeekBar>();

			LinearLayout res = (LinearLayout) findViewById(R.id.eq_container);

			// Removing the old rows keeps a second connection from doubling the list.
			res.removeAllViews();
			this.seekBars.clear();

			Equalizer e = newEqualizer(sessionId);

			short presetscount = e.getNumberOfPresets();

			List<String> genres = new ArrayList<>();

			short i;

			// Names are added in preset index order, so a spinner position is the preset index
			// that usePreset expects.
			for (i = 0; i < presetscount; i++) {
				String genre = e.getPresetName(i);
				genres.add(genre);
			}

			// The spinner fires once when its adapter is set; that first call is skipped
			initialSelectionSkipped = false;

			Spinner spinner = (Spinner)findViewById(R.id.genre_spinner);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if(!initialSelectionSkipped) {
						initialSelectionSkipped = true;
					}else {
						try {
							int s = mService.getPlayerSessionId();

							if(s != 0) {
								Equalizer e = newEqualizer(s);

								e.usePreset((short)position);
								e.setEnabled(true);

								// Reloads the bars so they show the preset's levels, then saves
								// them as a moved bar is saved.
								fillSeekBarsInfo(e);
								changeEq();
							}


						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// The adapter is set after the listener, which makes the first selection event reach
			// the listener and be skipped.
			spinner.setAdapter(new GenreAdapter(genres));

			short bands = e.getNumberOfBands();


			for (i = 0; i < bands; i++) {


				int bandFreqRange[] = e.getBandFreqRange(i);
				LinearLayout it = new LinearLayout(this);

				it.setGravity(Gravity.CENTER_VERTICAL);
				it.setOrientation(LinearLayout.HORIZONTAL);

				TextView t = new TextView(this);

				t.setWidth((int) dipToPixels(this, 100));

				t.setTextSize(16);
				// Each row is labelled with the lower edge of its band's frequency range.
				t.setText(formatHzString(bandFreqRange[0]));
				it.addView(t);

				SeekBar seek = new SeekBar(this);
				this.seekBars.add(seek);
				seek.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				it.addView(seek);

				res.addView(it);
			}

			// Also attaches seekListener to every band bar.
			fillSeekBarsInfo(e);


			this.bassSeek = (SeekBar) findViewById(R.id.bass_seek_bar);
			this.bassSeek.setMax(1000);
			this.bassSeek.setOnSeekBarChangeListener(this.seekListener);


			// Only the bass strength comes from the saved settings; band bars show the levels read
			// from the new equalizer.
			EqSaver saver = EqSaver.load(this);

			if (saver != null) {
				this.bassSeek.setProgress(saver.bassBoost);
			}
		}
	}

	/**
	 * Maps each band's level range onto a bar from 0 to max: with a range of -1500 to 1500, max is
	 * 3000 and a level of 0 becomes progress 1500.
	 */
	private void fillSeekBarsInfo(Equalizer e) {
		short bandLevelRange[] = e.getBandLevelRange();

		for (short i = 0; i < seekBars.size(); i++) {
			SeekBar seek = this.seekBars.get(i);
			seek.setOnSeekBarChangeListener(seekListener);

			seek.setMax(bandLevelRange[1] - bandLevelRange[0]);
			seek.setProgress(e.getBandLevel(i) - bandLevelRange[0]);
		}
	}

	/**
	 * Builds new effects on the current session from the bars: progress plus the range minimum
	 * gives each band level, so progress 1500 with a minimum of -1500 is level 0. The levels and
	 * bass strength are then saved.
	 */
	private void changeEq() {
		try {
			int sessionId = mService.getPlayerSessionId();

			if(sessionId != 0) {
				Equalizer eq = newEqualizer(sessionId);

				short bands = eq.getNumberOfBands();

				short[] bandLevelRange  = eq.getBandLevelRange();
				short[] levels          = new short[bands];
				short   level;

				for (short i = 0; i < bands; i++) {
					level = (short) (seekBars.get(i).getProgress() + bandLevelRange[0]);
					eq.setBandLevel(i, level);

					levels[i] = level;
				}

				eq.setEnabled(true);


				// The previous bass effect is released before another is made, so the screen holds
				// at most one.
				if(boost != null) boost.release();
				boost = new BassBoost(0, sessionId);

				short bassboost = (short)this.bassSeek.getProgress();

				boost.setStrength(bassboost);

				boost.setEnabled(true);

				EqSaver saver = new EqSaver();

				saver.bandlevels = levels;
				saver.bassBoost  = bassboost;

				saver.save(this);
			}


		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Formats a band frequency: 60,000 becomes 60 Hz, while 1,000,000 becomes 1000 Hz and then
	 * "1.0 kHz", using the default locale's decimal mark.
	 */
	private String formatHzString(int hz) {
		// the band frequency comes in milliHertz
		hz = hz / 1000;

		String res = "";

		if (hz < 1000) {
			res = hz + " Hz";
		} else {
			float freq = hz / 1000f;
			res = String.format("%.1f", freq) + " kHz";
		}

		return res;
	}

	private void saveEq(){


	}

	private void loadEqUI() {

		initUI();

	}


	@Override
	protected void onStart() {
		super.onStart();

		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected then builds the
		// screen.
		Intent vkservint = new Intent(this, VKMusicService.class);
		bindService(vkservint, vkServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// onStart always binds, so the binding is released whether or not a connection has been
		// reported.
		unbindService(this.vkServiceConnection);
		super.onStop();

	}

	/**
	 * Releases the equalizer this screen made last and makes the next one on the session.
	 */
	private Equalizer newEqualizer(int sessionId) {
		if(equalizer != null) equalizer.release();
		return equalizer = new Equalizer(0, sessionId);
	}

	@Override
	protected void onDestroy() {
		// Releases the last equalizer and bass effect this screen made.
		if(equalizer != null) equalizer.release();
		if(boost != null) boost.release();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Spinner adapter over the preset names; getItem returns the position, not the name.
	 */
	private class GenreAdapter extends BaseAdapter {

		private List<String> genres;

		public GenreAdapter(List<String> genres){
			this.genres = genres;
		}

		@Override
		public int getCount() {
			return genres.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row and shows the preset name at that position.
			LayoutInflater from = LayoutInflater.from(EqualizerActivity.this);

			View view = from.inflate(R.layout.genre_spinner_item, parent, false);

			TextView genre = (TextView) view.findViewById(R.id.genre_text);

			genre.setText(genres.get(position));

			return view;
		}
	}

	private class VKServiceConnection implements ServiceConnection {


		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Each connection rebuilds the whole screen from the current session.
			mService = IVKMusicService.Stub.asInterface(service);
			mBound = true;

			EqualizerActivity.this.loadEqUI();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// Only the flag is cleared; mService keeps its last value.
			mBound = false;

		}
	}
}
