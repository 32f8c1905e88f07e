package valreria.funtools.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Counts how often each of the given options was used, in preferences.
 */
public class RateAppUtil {
	private static final String PREF_CAT = "funtools_rate_app_table";

	private Context context;
	private List<String> keys;

	public RateAppUtil(Context context, String... keys) {
		this.context = context;
		this.keys = Arrays.asList(keys);
	}

	/**
	 * Adds one to the stored count of the key. Keys not given to the constructor are not counted.
	 */
	public void setOption(String key) {
		if (keys.contains(key)) {
			PrefUtil.saveLong(context, PREF_CAT, key, PrefUtil.getLong(context, PREF_CAT, key, 0) + 1);
		}
	}
}
