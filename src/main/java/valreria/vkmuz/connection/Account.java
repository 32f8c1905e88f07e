/*
 * Holds the logged-in user's token, id and profile fields, persisted in the default shared
 * preferences. save writes every field and getRestored reads them back under the same keys, with
 * -1 for sex and empty strings as defaults. fill copies profile fields from a fetched User.
 */
package valreria.vkmuz.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.perm.kate.api.User;

public class Account {
	public String access_token;
	public long user_id;
	public int sex = -1;
	public String bDate = "";
	public String photo = "";

	public String name = "";
	public String secondName = "";
	
	public static Account getRestored(Context cntx) {
		Account res = new Account();
		res.restore(cntx);
		return res;
	}
	
	public void fill(User u) {
		this.sex = u.sex;
		this.bDate = u.birthdate;
		this.photo = u.photo_100;
		
		this.name = u.first_name;
		this.secondName = u.last_name;
	}
	
	/**
	 * Requires sex to be set (not -1) and a non-empty photo and first name. TextUtils.isEmpty also
	 * treats null as empty.
	 */
	public boolean isFilled() {
		boolean result = true;
		if (sex == -1)
			result = false;
		if (TextUtils.isEmpty(photo))
			result = false;
		if (TextUtils.isEmpty(name))
			result = false;
		return result;
	}
	public Account(String access_token, long user_id){
		this.access_token = access_token;
		this.user_id = user_id;
	}
	public Account(){
	}
	/**
	 * commit writes synchronously. The keys must match those read in restore.
	 */
	public void save(Context context){
		SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = shPref.edit();
		
		edit.putString("access_token", access_token);
		edit.putLong("user_id", user_id);

		edit.putInt("sex", sex);
		edit.putString("bdate", bDate);
		edit.putString("photo", photo);
		edit.putString("fname", name);
		edit.putString("lname", secondName);
		
		edit.commit();
	}
	
	/**
	 * Counts as logged in only when the token is non-null and at least 5 characters long.
	 */
	public boolean isLogined() {
		boolean res = true;
		if (access_token == null)
			res = false;
		else if (access_token.length() < 5)
			res = false;
		return res;
	}
	
	private void restore(Context context){
		SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
		access_token = shPref.getString("access_token", null);
		user_id = shPref.getLong("user_id", 0);
				
		bDate = shPref.getString("bdate", "");
		sex = shPref.getInt("sex", -1);
		photo = shPref.getString("photo", "");
		name = shPref.getString("fname", "");
		secondName = shPref.getString("lname", "");
	}

}
