/*
 * Sends analytics hits through the application's MAIN Google Analytics tracker, fetched fresh on
 * each call. Named events also go to Flurry, while GCM command events go only to Google Analytics
 * under category COMMAND.
 */
package valreria.vkmuz.analitika;

import valreria.vkmuz.MuzApplication;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EventSender {

    private static EventSender instance = null;

    private EventSender() {

    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized EventSender get() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    private Tracker getTracker() {
        return MuzApplication.getInstance().getTracker(MuzApplication.TrackerName.MAIN);
    }

    public void sendScreenEvent(String screenName) {
        Tracker t = getTracker();
        // The screen name is set on the tracker itself, so this hit and later hits from it carry
        // it.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEventByName(String eventName) {
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
        .setCategory("ALL").setAction(eventName).build());
        // Flurry
        FlurryAgent.logEvent(eventName);
    }

    public void sendReceivedGCMCommandEvent(String command) {
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
        .setCategory("COMMAND")
        .setAction(command)
        .build());
    }

}
