/*
 * Application singleton that owns the app-wide objects: the player service helper, the image
 * loader, the interstitial handler, analytics trackers and the VK Api for the current account.
 * onCreate sets the static instance, creates the service helper, prepares folders, decodes two
 * shared bitmaps, clears the app-state directory and sends a session-start hit. getVkApi builds an
 * Api from the restored account on demand. Its error listener on codes 5 or 7 drops the Api, saves
 * an empty account and opens LoginActivity in a fresh task.
 */
package valreria.vkmuz;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import valreria.funtools.admob.InterstitialHandler;
import valreria.funtools.behavior.BehaviorUtil;
import valreria.funtools.gcmfeatures.WakeUpInterface;
import valreria.funtools.imageloader.config.LoaderConfiguration;
import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.funtools.utils.RateAppUtil;
import valreria.vkmuz.activities.LoginActivity;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.connection.Account;
import valreria.vkmuz.fragments.FragmentMediator;
import valreria.vkmuz.services.VKServiceHelper;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.perm.kate.api.Api;
import com.perm.kate.api.ErrorListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;

public class MuzApplication extends Application implements WakeUpInterface {

	private static final String TAG = "MuzApplication";
	/**
	 * App's objects
	 */
	private VKServiceHelper serviceHelper;
	private ImageLoader imageLoader;
	/**
	 * Assigned in onCreate; until then getInstance returns null.
	 */
	private static MuzApplication instance;
	private Api vkApi;
	private Account account;
	private RateAppUtil rateAppUtil;

	private static boolean DEBUG = true;

	public enum TrackerName {
		MAIN, APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Holds one Tracker per TrackerName; getTracker is synchronized, so concurrent first calls
	 * don't create two trackers for one key.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


	public static MuzApplication getInstance() {
		return instance;
	}


	private InterstitialHandler interstitialHandler = null;
	
	/**
	 * Built on first use; refreshInterstitialHandler swaps in a new instance, and later calls
	 * return that one.
	 */
	public InterstitialHandler getInterstitialHandler() {
		if(interstitialHandler == null) {
			interstitialHandler = new InterstitialHandler(this);
		}
		return interstitialHandler;
	}
	
	public void refreshInterstitialHandler() {
		interstitialHandler = new InterstitialHandler(this);
	}
	
	/**
	 * Callback about wake up
	 */
	@Override
	public void wakeUp() {
		Log.v(TAG, "wake up invoked");
		long lastLaunch = BehaviorUtil.getLastLaunchTime(this);
		// Worked example: a last launch at 1000 ms with the clock at 61000 ms logs 60000 msec.
		long msec = System.currentTimeMillis() - lastLaunch;
		Log.v(TAG, "My last launch was " + msec + " msec ago");

	}

	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// Every key gets its own tracker, but all are built from the same global_tracker
			// configuration.
			Tracker t = analytics.newTracker(R.xml.global_tracker);

			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public VKServiceHelper getServiceHelper() {
		return serviceHelper;

	}

	public enum RateKeys {
		play
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		rateAppUtil = new RateAppUtil(this, RateKeys.play.toString());
		instance = this;
		serviceHelper = new VKServiceHelper(this);
		initAppFolders();
		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		noCoverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_large);
		// Runs on every start, so files in the app-state directory never outlive a process
		// restart.
		clearCaches();
		Tracker t = getTracker(TrackerName.MAIN);
		t.setScreenName("APPLICATION");

		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
		t.send(new HitBuilders.EventBuilder().setCategory("START SESSION").setAction("start").setLabel("val").setValue(1L).build());
	}

	public Bitmap iconBitmap;
	public Bitmap noCoverBitmap;

	public Account getAccount() {
		return account;
	}

	/**
	 * A new account drops the Api built for the old one; the next getVkApi() builds it from the
	 * stored account.
	 */
	public void setAccount(Account account) {
		this.account = account;
		vkApi = null;
	}

	private void reloginProcess() {
		vkApi = null;
		if (DEBUG) {
			Log.v(TAG, "relogin process");
		}
		// An account with an empty token and id 0 is saved over the stored one before the login
		// screen opens.
		Account account = new Account("", 0L);
		account.save(this);
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		// NEW_TASK lets an application context start an activity, and CLEAR_TASK drops the
		// existing task so the user lands only on login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.getApplicationContext().startActivity(intent);
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder();
			builder.setThumbnailSize(100, 100).setLoadingImageResource(R.drawable.nocover).setCacheDirPath(Extension.getImageCachePath());
			// Thumbnails are 100x100, nocover shows while loading, and files are cached under
			// Extension's image-cache path.
			imageLoader = ImageLoader.init(MuzApplication.getInstance().getApplicationContext(), builder.build());
		}
		return imageLoader;
	}

	public Api getVkApi() {
		if (vkApi == null) {
			final Account account = Account.getRestored(this);
			if (account.isLogined()) {
				// setAccount clears vkApi, so it must run before vkApi is assigned below or the
				// new Api would be lost.
				setAccount(account);
				Api api = new Api(account.access_token, getString(R.string.vk_app_key));

				api.setErrorListener(new ErrorListener() {
					@Override
					public void onError(int errorCode, String errorString) {

						Log.v(TAG, "err:" + errorString + " code:" + errorCode);
						// Error codes 5 and 7 both force a relogin; any other code is only logged.
						if(errorCode == 5){
							reloginProcess();
						}
						if(errorCode == 7){
							reloginProcess();
						}
					}

				});
				vkApi = api;
			}
		}
		// Returns null while the restored account is not logged in, so callers must handle a
		// missing Api.
		return vkApi;
	}

	private void initAppFolders() {
		Extension.checkFolders(this);
	}
	
	public void clearCaches() {
		try {
			// Only entries directly inside the app-state directory are deleted; the directory
			// itself is kept.
			File imageCache = new File(Extension.getAppStateDirPath(this));
			if (imageCache.exists()) {
				File[] list = imageCache.listFiles();
				if(list!=null){
				for (File file : list) {
					file.delete();
				}
				}
			}
			// mkdirs recreates the directory when it was missing, so later writes find it.
			File imageCacheRecreate = new File(Extension.getAppStateDirPath(this));
			imageCacheRecreate.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FragmentMediator getFragmentMediator() {
		return fragmentMediator;
	}

	public void setFragmentMediator(FragmentMediator fragmentMediator) {
		this.fragmentMediator = fragmentMediator;
	}

	private FragmentMediator fragmentMediator;

	public RateAppUtil getRateAppUtil() {
		return rateAppUtil;
	}

}
