/*
 * Handles incoming push commands for the app: initHandlers registers one handler per command
 * string through putHandler, and each handler turns that command's params into an action. Three
 * handlers build and post notifications under their own fixed ids, so a new notification of one
 * kind replaces only the previous one of that kind. The friend-audio handler parses JSON params
 * and checks how long ago the app was last launched. If enough time has passed, a background task
 * asks the VK API for a random friend with audio and posts a notification that opens the main
 * activity on that friend. The wake-up and ads-config handlers forward to the application object.
 */
package valreria.vkmuz.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import valreria.funtools.admob.AdsConfig;
import valreria.funtools.behavior.BehaviorUtil;
import valreria.funtools.gcmfeatures.WakeUpInterface;
import valreria.funtools.pushwoosh.PushCommandHandler;
import valreria.funtools.pushwoosh.PushWooshService;
import valreria.funtools.pushwoosh.handlers.ForceUpdateHandler;
import valreria.funtools.pushwoosh.handlers.PromoteAppHandler;
import valreria.funtools.thread.AsyncUtil;
import valreria.funtools.utils.MyMarketUtils;
import valreria.funtools.utils.SafeExtrasUtil;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.BundleUtils;

import com.perm.kate.api.Api;
import com.perm.kate.api.KException;
import com.perm.kate.api.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushService extends PushWooshService {

	public static final String EXTRA_KEY_SHOW_FRIEND_FRAGMENT = "showfriend";

	protected void initHandlers() {
		// The friend-audio command hands its raw params to the static method, so the JSON parsing
		// and network calls live outside the anonymous handler; showInNotification is not used.
		super.putHandler(COMMAND_NOTIFY_ABOUT_FRIEND_AUDIOS,
				new PushCommandHandler() {

					@Override
					public void parseCommand(String params,
							boolean showInNotification) {
						handleNotifaAboutFriendAudio(params, MyPushService.this);
					}
				});

		super.putHandler(COMMAND_PROMOTE_APP_NOTIF, new PromoteAppHandler(this) {

			@Override
			public void handle(boolean showIcon, String packageNameToInstall,
					String notifTitle, String notifText) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						MuzApplication.getInstance());

				// The app icon is used only when the command asks for it; otherwise the platform's
				// stock info icon is shown.
				mBuilder.setSmallIcon(
						showIcon ? R.drawable.icon
								: android.R.drawable.ic_dialog_info)
						.setContentTitle(notifTitle).setContentText(notifText);

				// Tapping the notification opens the store page of the given package through an
				// ACTION_VIEW intent on its market URI.
				String myUrl = MyMarketUtils
						.getMarketURI(packageNameToInstall);
				Intent resultIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(myUrl));
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
						MyPushService.this, 0, resultIntent, 0);

				mBuilder.setContentIntent(resultPendingIntent);
				// BigTextStyle lets a long notifText expand beyond the single collapsed line.
				mBuilder.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(notifText));

				Notification notification = mBuilder.build();

				NotificationManager mNotificationManager = (NotificationManager) MyPushService.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Auto-cancel removes the notification once the user taps it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(MOTIFICATION_PROMOTE, notification);

			}
		});

		// Builds the same kind of notification as the promote handler but posts it under
		// NOTIFICATION_UPDATE, so an update prompt and a promotion can be shown side by side.
		super.putHandler(COMMAND_FORCE_UPDATE, new ForceUpdateHandler(this) {

			@Override
			public void handle(boolean showIcon, String packageNameToInstall,
					String notifTitle, String notifText) {
				Context context = MyPushService.this;
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						MuzApplication.getInstance());

				mBuilder.setSmallIcon(
						showIcon ? R.drawable.icon
								: android.R.drawable.ic_dialog_info)
						.setContentTitle(notifTitle).setContentText(notifText);

				String myUrl = MyMarketUtils
						.getMarketURI(packageNameToInstall);
				Intent resultIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(myUrl));
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
						context, 0, resultIntent, 0);

				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(notifText));

				Notification notification = mBuilder.build();

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_UPDATE, notification);

			}
		});

		super.putHandler(COMMAND_WAKE_UP, new PushCommandHandler() {

			@Override
			public void parseCommand(String params, boolean showInNotification) {
				// The application object implements WakeUpInterface; params are ignored.
				WakeUpInterface wakeUpInterface = MuzApplication.getInstance();
				wakeUpInterface.wakeUp();

			}
		});

		super.putHandler(COMMAND_NEW_ADS_CONFIG, new PushCommandHandler() {

			@Override
			public void parseCommand(String params, boolean showInNotification) {
				// The config is saved before the refresh, so the interstitial handler is rebuilt
				// only after the new config is in place.
				AdsConfig.saveNewAdsConfig(MyPushService.this, params);
				MuzApplication.getInstance().refreshInterstitialHandler();
			}
		});

	}

	private static final String COMMAND_NOTIFY_ABOUT_FRIEND_AUDIOS = "notifyAboutFriendAudios";
	private static final String COMMAND_PROMOTE_APP_NOTIF = "showPromoteAppNotif";
	private static final String COMMAND_FORCE_UPDATE = "forceUpdate";
	private static final String COMMAND_WAKE_UP = "wakeUp";
	private static final String COMMAND_NEW_ADS_CONFIG = "newAdsConfig";
	private static final String TAG = "MyPushService";

	/**
	 * Each notification kind gets its own id; notify with an id already on screen replaces that
	 * notification instead of adding another.
	 */
	private static final int NOTIFICATION_ABOUT_FRIEND = 88;
	private static final int MOTIFICATION_PROMOTE = 89;
	private static final int NOTIFICATION_UPDATE = 90;

	/**
	 * Only the time check and the JSON parse run on the caller's thread; the VK calls go to
	 * AsyncUtil so they do not block the caller. Malformed params print a stack trace and post
	 * nothing.
	 */
	private static void handleNotifaAboutFriendAudio(String params,
			final Context context) {
		long lastLaunchTime = BehaviorUtil.getLastLaunchTime(context);
		long now = System.currentTimeMillis();

		try {
			long timeDiff = now - lastLaunchTime;

			JSONObject jsonObject = new JSONObject(params);

			// A missing minTimeAfterLaunch gives 0, so any positive time since the last launch
			// qualifies. For example, a value of 86400000 with the last launch 2 days (172800000
			// ms) ago gives needNotify true, while a launch 1 hour ago gives false.
			long needTimeDiff = jsonObject.optLong("minTimeAfterLaunch");
			final boolean needNotify = needTimeDiff < timeDiff;

			Log.v(TAG, "need show notif about friend " + needNotify);

			if (needNotify) {
				// Title, text and showIcon are read here, before the async task, so the runnable
				// only captures finals. Title and text default to empty, and showIcon defaults to
				// true.
				final String textNotif = jsonObject.optString("text", "");
				final String titleNotif = jsonObject.optString("title", "");
				final boolean showIcon = jsonObject.optBoolean("showIcon", true);

				AsyncUtil.executeAsync(new Runnable() {

					@Override
					public void run() {

						try {
							Api api = MuzApplication
									.getInstance().getVkApi();
							// Without an API object there is no session to query, so nothing is
							// posted.
							if (api == null) {
								return;
							}

							final String FIELDS = "uid, first_name, last_name, photo, photo_100";
							ArrayList<User> friends = api.getFriends(0, FIELDS,
									0);

							if (friends.size() > 0) {
								Random r = new Random();

								// Only the first 20 friends are candidates. With 35 friends the
								// index is 0..19, and with 5 friends it is 0..4. An empty list
								// never gets here because of the size check.
								int friendIndex = r.nextInt(Math.min(
										friends.size(), 20));

								User sourceFriend = friends.get(friendIndex);

								// A second request fetches the chosen friend with the counters
								// field, because audios_count is read from this result and not
								// from the friends list.
								ArrayList<User> withCounters = api.getUsers(
										String.valueOf(sourceFriend.uid),
										"counters");

								if (withCounters.size() >= 1) {
									User withCountersFriend = withCounters
											.get(0);

									int count = withCountersFriend.audios_count;
									Log.v(TAG, "audios count: " + count);
									// A friend with no audio ends the task without a notification;
									// no other friend is tried.
									if (count >= 1) {
										String targetName = withCountersFriend.first_name
												+ " "
												+ withCountersFriend.last_name;
										// Every #name# placeholder in the title and text becomes
										// the first and last name joined by a space.
										final String title = titleNotif
												.replace("#name#", targetName);
										final String text = textNotif.replace(
												"#name#", targetName);

										Log.v(TAG, title + "   " + text);

										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
												MuzApplication.getInstance())
												.setSmallIcon(
														showIcon ? R.drawable.icon
																: android.R.drawable.ic_dialog_info)
												.setContentTitle(title)
												.setContentText(text);

										Intent resultIntent = new Intent(
												MuzApplication.getInstance(),
												VKMuz.class);
										Bundle friendFragmentBundle = new Bundle();
										BundleUtils
												.prepareFriendFragmentBundle(
														friendFragmentBundle,
														withCountersFriend.uid,
														false, targetName);
										// The friend-fragment bundle is nested under
										// EXTRA_KEY_SHOW_FRIEND_FRAGMENT inside an args bundle on
										// the intent, where the activity reads it.
										Bundle asArgsBundle = new Bundle();
										SafeExtrasUtil
												.putExtra(
														asArgsBundle,
														EXTRA_KEY_SHOW_FRIEND_FRAGMENT,
														friendFragmentBundle);

										resultIntent.putExtra("args",
												asArgsBundle);

										// The data is set to the intent's own URI form, which
										// includes its extras. Intents for different friends then
										// differ under Intent equality, so PendingIntent does not
										// treat them as the same one.
										resultIntent.setData(Uri
												.parse(resultIntent
														.toUri(Intent.URI_INTENT_SCHEME)));

										TaskStackBuilder stackBuilder = TaskStackBuilder
												.create(MuzApplication
														.getInstance());
										stackBuilder
												.addParentStack(VKMuz.class);
										// Adds the Intent to the top of the
										// stack
										stackBuilder.addNextIntent(resultIntent);

										// FLAG_CANCEL_CURRENT drops any earlier matching
										// PendingIntent, so the newly set extras are the ones
										// delivered.
										PendingIntent resultPendingIntent = PendingIntent
												.getActivity(
														context,
														0,
														resultIntent,
														PendingIntent.FLAG_CANCEL_CURRENT);

										mBuilder.setContentIntent(resultPendingIntent);
										mBuilder.setStyle(new NotificationCompat.BigTextStyle()
												.bigText(text));

										Notification notification = mBuilder
												.build();

										NotificationManager mNotificationManager = (NotificationManager) context
												.getSystemService(Context.NOTIFICATION_SERVICE);
										notification.flags = Notification.FLAG_AUTO_CANCEL;
										mNotificationManager
												.notify(NOTIFICATION_ABOUT_FRIEND,
														notification);
									}
								}
							}

						} catch (IOException e) {
							// Network, parse and API errors inside the task are printed and end
							// the task without a notification.
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (KException e) {
							e.printStackTrace();
						}

					}
				});

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
