/*
 * Background service that owns the player and download modules and runs commands sent to it by
 * intent. Each start intent carrying ACTION_SERVICE_COMMAND is turned into a command by
 * VKMusicServiceCommandFactory and queued on a one-thread executor, so commands run one at a time
 * in arrival order. Bound clients use the binder to read the audio session id and to register a UI
 * callback. The modules report status through a single fan-out callback that forwards each update
 * to that client and to the widget updater. onCreate registers media-button, headset and
 * connectivity listeners, and onDestroy releases them before disposing the modules.
 */
package valreria.vkmuz.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import valreria.vkmuz.BCreceiver;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.core.InternetConnectionDetector;
import valreria.vkmuz.core.InternetConnectionDetector.ConnectionType;
import valreria.vkmuz.core.InternetConnectionDetector.OnConnectionTypeChangeListener;
import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.core.VKMusicServiceCommandFactory;
import valreria.vkmuz.services.modules.DownLoadModule;
import valreria.vkmuz.services.modules.PlayerModule;
import valreria.vkmuz.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VKMusicService extends Service {

	private final static String TAG = "VKMusicService";
	private ComponentName eventReceiver;
	private BCreceiver bCreceiver;

	private InternetConnectionDetector connectionDetector;

	private ExecutorService executor;

	private DownLoadModule downLoadModule;

	private PlayerModule playerModule;
	private WidgetUpdater widgetUpdater;
	private IVKMusicServiceUICallBack uiCallBack;
	public static final String ACTION_SERVICE_COMMAND = "VKSERVICE_COMMAND";
	private static boolean DEBUG = true;

	public VKMusicService() {
		super();
		// A single worker thread keeps commands off the main thread and runs them one after
		// another.
		executor = Executors.newFixedThreadPool(1);
	}

	private final IVKMusicService.Stub mBinder = new IVKMusicService.Stub() {

		@Override
		public String getValue() throws RemoteException {
			return "Value";
		}

		@Override
		public int getPlayerSessionId() throws RemoteException {
			// Returns 0 until playerModule exists.
			if (playerModule != null) {
				return playerModule.getAudioSessionId();
			}
			return 0;
		};

		@Override
		public void setUICallBack(IVKMusicServiceUICallBack call)
				throws RemoteException {
			// Only one bound client is kept: a later call replaces the earlier callback, and null
			// clears it.
			uiCallBack = call;
		};

	};

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	private List<IVKMusicServiceUICallBack.Stub> uiCallBacks = new ArrayList<IVKMusicServiceUICallBack.Stub>();

	/**
	 * This is the local fan-out callback. Each update goes first to the bound client, if there is
	 * one, and then to every local stub, such as the widget updater. It is handed only to
	 * in-process modules through uiCallBackGetter, which is why asBinder returns null.
	 */
	private IVKMusicServiceUICallBack mockUICallBack = new IVKMusicServiceUICallBack() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onInfoChanged(PlayerStatusWrapper wrapper)
				throws RemoteException {
			if (uiCallBack != null) {
				uiCallBack.onInfoChanged(wrapper);
			}

			for (Stub callBack : uiCallBacks) {
				callBack.onInfoChanged(wrapper);
			}
		}
	};

	public interface UICallBackGetter {
		IVKMusicServiceUICallBack getUICallBack();
	}

	/**
	 * The modules receive this getter instead of a fixed callback. It always returns
	 * mockUICallBack, so a client set later through setUICallBack is reached without rebuilding
	 * the modules.
	 */
	private UICallBackGetter uiCallBackGetter = new UICallBackGetter() {

		@Override
		public IVKMusicServiceUICallBack getUICallBack() {
			return mockUICallBack;
		}
	};

	/**
	 * Called by the system when the service is first created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The detector is built before initModules because DownLoadModule takes it in its
		// constructor.
		connectionDetector = new InternetConnectionDetector(
				MuzApplication.getInstance());
		connectionDetector.init();
		AudioManager audyoManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		eventReceiver = new ComponentName(this.getPackageName(),
				BCreceiver.class.getName());
		// Media-button presses reach BCreceiver by component name, while headset-plug broadcasts
		// go to a runtime-registered instance of the same class.
		audyoManager.registerMediaButtonEventReceiver(eventReceiver);

		bCreceiver = new BCreceiver();
		IntentFilter headsetPlugFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(bCreceiver, headsetPlugFilter);

		initModules();

		connectionDetector
				.addOnConnectionTypeChangeListener(new OnConnectionTypeChangeListener() {

					@Override
					public void onTypeChanged(ConnectionType newType) {
						// Only a change to Wi-Fi or mobile data tells the download module the
						// connection is back; other connection types are ignored.
						if (newType == ConnectionType.WIFI || newType == ConnectionType.MOBILE_NETWORK) {
							if (downLoadModule!= null) {
								downLoadModule.onConnectionRestored();
							}
						}
					}
				});
	}

	public WidgetUpdater getWidgetUpdater() {
		return widgetUpdater;
	}

	private void initModules() {
		widgetUpdater = new WidgetUpdater(this);
		// Adding the widget updater to the fan-out list means it receives every status update.
		uiCallBacks.add(widgetUpdater);

		// The null checks keep the existing modules if initModules runs again.
		if (downLoadModule == null) {
			downLoadModule = new DownLoadModule(this,
					getApplicationContext(), connectionDetector,
					uiCallBackGetter);
		}

		if (playerModule == null) {
			playerModule = new PlayerModule(this.getApplicationContext(),
					uiCallBackGetter);
		}

		downLoadModule.init(null);
	}

	/**
	 * Called by the system when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		{
			// Each release is guarded by a null check on what onCreate set up.
			if (eventReceiver != null) {
				AudioManager audyoManager = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);
				audyoManager.unregisterMediaButtonEventReceiver(eventReceiver);
			}

			if (bCreceiver != null) {
				unregisterReceiver(bCreceiver);
			}
			if (connectionDetector != null) {
				connectionDetector.finish();
			}

			super.onDestroy();
			if (DEBUG)
				Log.v(TAG, "VK service destroyed");

			disposeModules();
		}
	}

	private void disposeModules() {
		widgetUpdater.dispose();
		if (downLoadModule != null) {
			downLoadModule.dispose();
		}
		if (playerModule != null) {
			playerModule.dispose();
		}
		// After shutdown, commands already queued still run, but no new ones are accepted.
		executor.shutdown();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without this action, and null intents from a system restart, are ignored.
		if (intent != null
				&& ACTION_SERVICE_COMMAND.equals(intent.getAction())) {
			VKServiceCommand command = new VKServiceCommand(
					VKMusicServiceCommandFactory.getCommand(this, intent, this));
			Log.v(TAG, "start command " + command);
			executor.execute(command);
		}
		// START_NOT_STICKY means that if the process is killed, the system does not restart the
		// service until a new start intent arrives.
		return Service.START_NOT_STICKY;
	}

	private class VKServiceCommand implements Runnable {

		private VKMusicServiceCommand command;

		public VKServiceCommand(VKMusicServiceCommand command) {
			this.command = command;
			if (DEBUG)
				Log.v(TAG, "");
		}

		@Override
		public void run() {
			// A null command from the factory is skipped instead of failing on the worker thread.
			if (command != null) {
				command.doCommand();
			}
		}
	}

	public PlayerModule getPlayerModule() {
		return playerModule;
	}

	public void startHandle() {
		// Player handling starts before download handling, and stopHandle undoes them in reverse
		// order.
		getPlayerModule().startHandle();
		downLoadModule.startHandle();
	}

	public void stopHandle() {
		downLoadModule.stopHandle();
		getPlayerModule().stopHandle();
	}
}
