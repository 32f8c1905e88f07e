package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Stand-in for the VK sign-in SDK's helper (com.vk.sdk.util.VKUtil).
 */
public class VKUtil {
	/**
	 * The SHA-1 of each signing certificate of the package, in hex; an unsigned package (as
	 * under Robolectric) gives one empty fingerprint.
	 */
	public static String[] getCertificateFingerprint(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return new String[] {""};
			}
			String[] res = new String[signatures.length];
			for (int i = 0; i < signatures.length; i++) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())) {
					hex.append(String.format("%02X", b));
				}
				res[i] = hex.toString();
			}
			return res;
		} catch (Exception e) {
			return new String[] {""};
		}
	}
}
