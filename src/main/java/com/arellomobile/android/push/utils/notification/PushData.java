/*
 * Wraps the Bundle delivered with a push and reads its fixed keys once, in the constructor, into
 * final fields. Header and ticker start from the payload, and the bitmaps, icon resource id, sound
 * and vibrate types and the intent-receiver flag are filled in later through setters.
 * setAppOnForeground is the only member that writes back: it stores its flag and mirrors it into
 * the same Bundle that getExtras returns.
 */
package com.arellomobile.android.push.utils.notification;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.arellomobile.android.push.preference.SoundType;
import com.arellomobile.android.push.preference.VibrateType;

import java.io.Serializable;

public class PushData implements Serializable
{
	/**
	 * The caller's Bundle itself, not a copy, so the keys added by setAppOnForeground show up in
	 * any code holding that Bundle.
	 */
	private final Bundle mExtras;

	private final String mPushHash;
	private final boolean mSilent;
	private final boolean mLocal;
	private final boolean mContainPushwooshKey;

	private final String mMessage;
	private String mHeader;
	private String mTicker;

	private final String mSimpleIcon;
	private final String mCustomIcon;
	private final String mIcon;
	private final String mIconBackgroundColor;
	private final String mIconBitmapLink;

	private final String mLed;
	private final String mVibration;
	private final String mSound;
	private VibrateType mVibrateType;
	private SoundType mSoundType;

	private boolean mAppOnForeground;
	private int mSmallIconResId;
	private boolean mUseIntentReceiver;
	private Bitmap mBitmap;
	private Bitmap mCustomIconBitmap;

	public PushData(Bundle bundle)
	{
		mExtras = bundle;

		// Parsed as (containsKey && equals "1") || getInt == 1. A String "1" passes the first
		// test. An int 1 fails it, because the boxed Integer is not equal to "1", but then passes
		// getInt. A String under the key makes getInt return its default of 0.
		mContainPushwooshKey = bundle.containsKey("pw_msg")  && bundle.get("pw_msg").equals("1") || bundle.getInt("pw_msg", 0) == 1;
		mPushHash = bundle.getString("p");
		mSilent = bundle.getBoolean("silent", false);
		mLocal = bundle.getBoolean("local", false);

		mIconBackgroundColor = bundle.getString("ibc");
		// mIcon and mSimpleIcon both read key "i", so getIcon and getSimpleIcon return the same
		// string.
		mIcon = bundle.getString("i");
		mIconBitmapLink = bundle.getString("b");
		mSimpleIcon = bundle.getString("i");
		mCustomIcon = bundle.getString("ci");

		mLed = bundle.getString("led");
		// A cast rather than getString, so a non-String value under "s" makes the constructor
		// throw ClassCastException, while a missing key gives null.
		mSound = (String) bundle.get("s");
		mVibration = bundle.getString("vib");


		mMessage = (String) bundle.get("title");
		mHeader = (String) bundle.get("header");
		// The ticker defaults to the message text until setTicker replaces it.
		mTicker = mMessage;
	}

	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	public String getCustomIcon()
	{
		return mCustomIcon;
	}

	public Bitmap getCustomIconBitmap()
	{
		return mCustomIconBitmap;
	}

	public Bundle getExtras()
	{
		return mExtras;
	}

	public String getHeader()
	{
		return mHeader;
	}

	public String getIcon()
	{
		return mIcon;
	}

	public String getIconBackgroundColor()
	{
		return mIconBackgroundColor;
	}

	public String getIconBitmapLink()
	{
		return mIconBitmapLink;
	}

	public String getLed()
	{
		return mLed;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public String getPushHash()
	{
		return mPushHash;
	}

	public String getSimpleIcon()
	{
		return mSimpleIcon;
	}

	public int getSmallIconResId()
	{
		return mSmallIconResId;
	}

	public String getSound()
	{
		return mSound;
	}

	public SoundType getSoundType()
	{
		return mSoundType;
	}

	public String getTicker()
	{
		return mTicker;
	}

	public VibrateType getVibrateType()
	{
		return mVibrateType;
	}

	public String getVibration()
	{
		return mVibration;
	}

	public boolean isAppOnForeground()
	{
		return mAppOnForeground;
	}

	public boolean isContainPushwooshKey()
	{
		return mContainPushwooshKey;
	}

	public boolean isLocal()
	{
		return mLocal;
	}

	public boolean isSilent()
	{
		return mSilent;
	}

	public boolean isUseIntentReceiver()
	{
		return mUseIntentReceiver;
	}

	public void setAppOnForeground(boolean appOnForeground)
	{
		mAppOnForeground = appOnForeground;

		// "onStart" is always the negation of "foreground", so the two keys never agree.
		mExtras.putBoolean("foreground", mAppOnForeground);
		mExtras.putBoolean("onStart", !mAppOnForeground);
	}

	public void setBitmap(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	public void setCustomIconBitmap(Bitmap customIconBitmap)
	{
		mCustomIconBitmap = customIconBitmap;
	}

	public void setHeader(String header)
	{
		mHeader = header;
	}

	public void setSmallIconResId(int smallIconResId)
	{
		mSmallIconResId = smallIconResId;
	}

	public void setSoundType(SoundType soundType)
	{
		mSoundType = soundType;
	}

	public void setTicker(String ticker)
	{
		mTicker = ticker;
	}

	public void setUseIntentReceiver(boolean useIntentReceiver)
	{
		mUseIntentReceiver = useIntentReceiver;
	}

	public void setVibrateType(VibrateType vibrateType)
	{
		mVibrateType = vibrateType;
	}
}
