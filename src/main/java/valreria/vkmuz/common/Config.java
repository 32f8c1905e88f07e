/*
 * Compile-time switches and constants shared across the app; PROVIDER_AUTHORITY is the authority
 * CommonUtils sends its batches to.
 */
package valreria.vkmuz.common;

public class Config {

    public static final boolean DEBUG = false;

    public static final boolean CHECKVIP = true;

    public static final boolean SHOWADMOB = true;

    public static final boolean HIDE_SEEKBAR_THUMB = false;

    public static final boolean USE_EQ_GUI = false;

    public static final String PROVIDER_AUTHORITY = "muz.vmuz";

    public static final String PACKAGE = "valreria.vkmuz";

    public static final String ADD_FREE_PACKAGE = "valreria.vkmuz.adfreeapp";

    public static final String partnerPackage = "net.ulybnisandprolonglife";

    /**
     * 4 hours in milliseconds, 14,400,000; the int product fits before it is widened to long.
     */
    public static final long ALARM_CHECK_INTERVAL = 1000 * 60 * 60 * 4;
    
    public static final long MAIN_GROUP_ID = 87252349;

    public static final long VIP_GROUP_ID = 85044734;



    public static final long FIRST_ALARM_CHECK = 2000;

    /**
     * 48 hours in milliseconds, 172,800,000.
     */
    public static final long ALARM_NOTIF_DELTA = 1000 * 60 * 60 * 48;

    public static final String PREF_CATEGORY_START_TOUR = "START_TOUR";

    public static final String PREF_KEY_SLIDE_SHOWED = "SLIDE_SHOWED";

    public static final boolean SLEEP_BETWEEN_PACKETS_LOAD = false;

    public static final int SLEEP_BETWEEN_PACKETS_LOAD_INTERVAL = 50;

    private static final boolean SLEEP_PACKET = false;

    public static final boolean ADD_TO_MEDIA_SCANNER_AFTER_DOWNLOAD = true;

    public static final float BLUR_RADIUS = 10.0f;

    public static final int NORMAL_COVER_TRANSITION_TIME = 500;

    /**
     * Integer arithmetic: 500 * 8 / 5 = 800.
     */
    public static final int BLUR_COVER_TRANSITION_TIME = NORMAL_COVER_TRANSITION_TIME * 8 / 5;

}
