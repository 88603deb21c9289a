/*
 * Counts app launches in a private preferences file named after the package plus ".appirater" and
 * decides when to offer a rating dialog. app_launched resets the count when the installed version
 * code differs from the stored one, then increments it and records the first-launch time. It shows
 * showRateDialog only after three launches and two days since first launch, or, once "remind
 * later" was pressed, two days after that press. The dialog's buttons write "rate clicked", a
 * reminder time or "don't show" through the same editor, and either flag stops all later counting.
 */
package com.pellevan.inmage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	
	// constants:
	private final static int DAYS_UNTIL_PROMPT = 2;
	/**
	 * Both gates must hold at once: the launch count reaching this value and DAYS_UNTIL_PROMPT
	 * days passing since first launch.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
	private final static int DAYS_BEFORE_REMINDING = 2;
	
	// keys
	private static final String PREF_APP_VERSION_CODE = "versioncode";
	/**
	 * Keys into the ".appirater" preferences file; they are shared between app_launched and the
	 * dialog buttons, so renaming one loses the stored value.
	 */
	private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
	private static final String PREF_DONT_SHOW = "dont_show";
	private static final String PREF_RATE_CLICKED = "rate_clicked";
	
	/**
	 * Call once per launch; reads, updates and commits all counters in one pass, possibly showing
	 * the dialog before the commit.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", 0);
		// Either flag ends processing here, so the launch is not even counted.
		if (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false)) return;
		SharedPreferences.Editor editor = prefs.edit();
		
		long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0); // Get current launch count
		long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0); // Get current date_firstLaunch
		long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0); // Get current date_reminder_pressed
		
		// Check if app version has changed
		try {
			// If the package lookup throws, the catch skips both the reset and the stored version,
			// and counting simply goes on.
			int appVersionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			
			// A missing stored code reads as 0, so the first run also takes this branch, which is
			// harmless because the count is already 0.
			if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != appVersionCode) {
				launch_count = 0;
			}
			editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
		} catch (Exception e) {
		}
		
		// Increment launch counter
		launch_count++;
		editor.putLong(PREF_LAUNCH_COUNT, launch_count);
		
		// Get date of first launch
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
		}
		
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 2 * 24 * 60 * 60 is 172800 in int, and the final long multiplier gives 172,800,000
			// ms.
			long millisecondsToWait = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000l;
			if (System.currentTimeMillis() >= (date_firstLaunch + millisecondsToWait)) {
				// A stored 0 means "remind later" was never pressed, so the first-launch gate
				// alone decides.
				if (date_reminder_pressed == 0) {
					showRateDialog(mContext, editor);
				} else {
					long remindMillisecondsToWait = DAYS_BEFORE_REMINDING * 24 * 60 * 60 * 1000l;
					if (System.currentTimeMillis() >= (date_reminder_pressed + remindMillisecondsToWait)) {
						showRateDialog(mContext, editor);
					}
				}
			}
		}
		
		// The dialog does not block, so this commit saves the new count right away; a button click
		// later commits the same editor again with its own flag.
		editor.commit();
	}
	
	/**
	 * The editor may be null, in which case the buttons only dismiss and nothing is remembered.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		String appName = "";
		String packageName = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			
			packageName = pi.packageName;
			// If the lookup fails, appName stays empty and the title reads just "Rate ".
			appName = mContext.getResources().getString(pi.applicationInfo.labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final String thePackageName = packageName;
		
		//Show Dialog
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + appName);
		
		LinearLayout ll = (LinearLayout) (LayoutInflater.from(mContext).inflate(R.layout.apprater, null));
		TextView tv = (TextView) ll.findViewById(R.id.message);
		// The string resource carries the literal placeholder APPNAME, which is swapped for the
		// label.
		String str = mContext.getString(R.string.rate_using).replace("APPNAME", appName);
		tv.setText(str);
		Button b1 = (Button) ll.findViewById(R.id.rate);
		b1.setText(mContext.getString(R.string.rate_rate) + " " + appName);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the store scheme with the package name, which is empty if the lookup above
				// failed.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + thePackageName)));
				if (editor != null) {
					editor.putBoolean(PREF_RATE_CLICKED, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		Button b2 = (Button) ll.findViewById(R.id.rateLater);
		b2.setText(R.string.rate_remind);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		Button b3 = (Button) ll.findViewById(R.id.cancel);
		b3.setText(R.string.rate_no);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(PREF_DONT_SHOW, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(ll);
		dialog.show();
	}
}
