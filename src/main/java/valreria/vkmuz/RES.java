/*
 * Maps player-control states to drawable resource ids, so player UI code picks icons through one
 * set of constants. The set covers pause and play for the main player and the in-panel controls,
 * shuffle and repeat in normal and active states, a repeat-one icon, and cached versus cache
 * buttons.
 */
package valreria.vkmuz;

public class RES {
	
	public static final int DRAWABLE_PLAYER_PAUSE_BUTTON = R.drawable.ic_ic_pause_dark;
	public static final int DRAWABLE_PLAYER_PLAY_BUTTON = R.drawable.ic_ic_play_dark;
	
	/**
	 * The INPANEL variants point to the ic_ drawables rather than the ic_ic_ ones used above.
	 */
	public static final int DRAWABLE_PLAYER_PAUSE_BUTTON_INPANEL = R.drawable.ic_pause_dark;
	public static final int DRAWABLE_PLAYER_PLAY_BUTTON_INPANEL = R.drawable.ic_play_dark;
	

	public static final int DRAWABLE_PLAYER_SHUFFLE_NORMAL =  R.drawable.ic_ic_shuffle_dark;
	public static final int DRAWABLE_PLAYER_SHUFFLE_ACTIVE =  R.drawable.ic_ic_shuffle_dark_selected;

	public static final int DRAWABLE_PLAYER_REPEAT_NORMAL =  R.drawable.ic_ic_repeat_dark;
	public static final int DRAWABLE_PLAYER_REPEAT_ACTIVE =  R.drawable.ic_ic_repeat_dark_selected;

	public static final int DRAWABLE_PLAYER_REPEATONE_ACTIVE =  R.drawable.ic_ic_repeat_one_song;
	
	public static final int DRAWABLE_PLAYER_CACHED_BUTTON = R.drawable.ic_device_access_sd_storage;
	public static final int DRAWABLE_PLAYER_CACHE_BUTTON = R.drawable.ic_ic_offline_normal;
}
