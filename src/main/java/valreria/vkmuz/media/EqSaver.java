/*
 * Persists equalizer band levels and a bass boost strength as one JSON string under a fixed
 * preference key: save writes an object holding a levels array and a bassboost number, and load
 * rebuilds an instance from that object.
 */
package valreria.vkmuz.media;

import android.content.Context;
import android.text.TextUtils;

import valreria.funtools.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqSaver {

	public short[] bandlevels;
	public short bassBoost;

	public static EqSaver load(Context c) {


		// When nothing has been stored yet, or the stored string is empty, control falls through
		// to the null return.
		String ds = PrefUtil.getString(c, "eqtable", "eqsave");
		if (!TextUtils.isEmpty(ds)) {
			try {

				JSONObject j = new JSONObject(ds);

				JSONArray cur = j.optJSONArray("levels");
				if (cur != null) {
					EqSaver saver = new EqSaver();
					int l = cur.length();
					saver.bandlevels = new short[l];
					for (int i = 0; i < l; i++) {
						// Stored values are cast to short, so a number outside the short range
						// wraps instead of failing.
						saver.bandlevels[i] = (short) cur.getInt(i);
					}
					saver.bassBoost = (short) j.optInt("bassboost");
					return saver;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		// Null means there are no usable settings, so callers must check for it.
		return null;
	}

	public void save(Context c) {
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		// bandlevels must be assigned before save is called, because the loop reads it directly.
		for (short s : bandlevels) {
			arr.put(s);
		}
		try {
			obj.put("levels", arr);
			obj.put("bassboost", bassBoost);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = obj.toString();
		PrefUtil.saveString(c, "eqtable", "eqsave", s);
	}
}
