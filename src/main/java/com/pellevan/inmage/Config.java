/*
 * Holds build-wide settings: a store selector fixed to Google Play, the output folder name and
 * support label, a promo flag and code, and helpers that build store URIs from the activity's
 * package name.
 */
package com.pellevan.inmage;

import android.app.Activity;
import android.net.Uri;

public class Config {
	static final public int STORE_GPLAY   = 0;
	static final public int STORE_AMAZON  = 1;
	static final public int STORE_SAMSUNG = 2;
	
	public static final int Store = STORE_GPLAY;	// GPLAY // AMAZON // SAMSUNG
	
	public static final String OUTPUT_FOLDER = "Inmage";
	public static final String APP_SUPPORT = OUTPUT_FOLDER + " Support";
	
	public static boolean hasPromo = false;
	public static final String promoCode = "PROMO_CODE_PLACEHOLDER";
	
	public static Uri marketUrlLink(Activity activity) {
		return Uri.parse("https://market.android.com/details?id=" + activity.getPackageName());
	}

	public static Uri marketLink(Activity activity) {
		return Uri.parse("market://details?id=" + activity.getPackageName());
	}
	
	public static Uri marketLinkForPro(Activity activity) {
		// Appends "pro" with no separator, so package a.b yields a.bpro.
		return Uri.parse("market://details?id=" + activity.getPackageName() + "pro");
	}
}
