/*
 * Reads and writes app settings in the default SharedPreferences. Each getter returns a fixed
 * default when its key is absent, and each setter commits synchronously. The class also resolves
 * the picture output folder, creating it on demand and, on newer APIs, falling back to a secondary
 * external volume. String arrays are stored as a size key plus one key per index, and the
 * filter-name and filter-state loaders read them back that way.
 */
package com.pellevan.inmage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class SettingsHelper {
	public static boolean isInApp(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean inApp = sharedPrefs.getBoolean("inapp", false);
		return inApp;
	}

    public static boolean isFirstTime(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This is a read-and-clear flag. The first call on a fresh install returns true and writes
        // false, so every later call returns false; a caller that needs the answer twice must keep
        // it.
        boolean firstStartup = sharedPrefs.getBoolean("first_startup", true);
        if (firstStartup) {
        	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        	SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("first_startup", false);
            // commit() writes synchronously, so the flag is persisted before this method returns.
            editor.commit();        		
        }
        return firstStartup;
    }

    public static int getOutputQuality(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int quality = sharedPrefs.getInt("quality", 95); // 0 .. 100
        return quality;
    }
    
    public static String getBaseOutputFolder(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored folder wins; otherwise the public Pictures directory on shared external
        // storage is the default. That default path is evaluated on every call, even when a stored
        // value exists.
        String folder = sharedPrefs.getString("folder", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
		return folder;
    }
    
    @SuppressLint("NewApi")
	public static String getOutputFolder(Context context) {
    	// getExternalFilesDirs exists from API 19, which allows a fallback to a second external
    	// volume when the preferred folder cannot be created.
    	if (android.os.Build.VERSION.SDK_INT >= 19) {
			String folder = SettingsHelper.getBaseOutputFolder(context);
	        File output_dir = new File(folder+File.separator+Config.OUTPUT_FOLDER);
			// The mkdirs result is ignored; the check below tests the directory again instead.
			if (!output_dir.exists() || !output_dir.isDirectory()) {
				output_dir.mkdirs();
			}
			if (!output_dir.exists() || !output_dir.isDirectory()) {
		    	File[] files = context.getExternalFilesDirs(null);
				// Index 0 is the primary external volume. Index 1, when present and not null, is a
				// secondary one, and an app-specific Pictures folder under it is used.
				if (files.length > 1 && files[1] != null) {
					folder = files[1].getAbsolutePath()+"/Pictures";
			        new File(folder).mkdirs();
			        // Unlike the other return path, this one does not append Config.OUTPUT_FOLDER;
			        // both return paths end with a separator.
			        return folder+File.separator;
				}    		
			}
    	}
    	// Reached below API 19, and on API 19+ when the preferred folder exists or no second
    	// volume is available. It returns the base path plus Config.OUTPUT_FOLDER whether or not
    	// mkdirs succeeded.
    	String folder = SettingsHelper.getBaseOutputFolder(context)+File.separator+Config.OUTPUT_FOLDER+File.separator;
        File output_dir = new File(folder);
		if (!output_dir.exists() || !output_dir.isDirectory()) {
			output_dir.mkdirs();
		}
		return folder;
    }	
    
    public static boolean getBooleanValue(Context context, String option) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Generic accessor for any boolean key, defaulting to false. Reading "grid_line" or
        // "keep_org" here yields false when unset, whereas useGridLine and keepOriginal default to
        // true.
        boolean boolValue = sharedPrefs.getBoolean(option, false);
        return boolValue;
    }

    public static void setBooleanValue(Context context, String option, boolean value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(option, value);
        editor.commit();        		
    }

    public static long getLongValue(Context context, String option) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key reads as 0.
        long longValue = sharedPrefs.getLong(option, 0);
        return longValue;
    }

    public static void setLongValue(Context context, String option, long value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(option, value);
        editor.commit();        		
    }

    public static boolean getSilentMode(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean silent = sharedPrefs.getBoolean("silent_mode", false);
        return silent;
    }

    public static void setSilentMode(Context context, boolean silent) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("silent_mode", silent);
        editor.commit();        		
    }

    public static boolean use43CameraRatio(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean use43 = sharedPrefs.getBoolean("camera_43", false);
        return use43;
    }

    public static void set43CameraRatio(Context context, boolean use43) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("camera_43", use43);
        editor.commit();        		
    }

    public static boolean useAutoFocus(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean use = sharedPrefs.getBoolean("auto_focus", false);
        return use;
    }

    public static void setAutoFocus(Context context, boolean use) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("auto_focus", use);
        editor.commit();        		
    }
    
    public static boolean useVolumeKeyToTakePhoto(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean use_volume_key = sharedPrefs.getBoolean("volume_key", false);
        return use_volume_key;
    }

    public static boolean useGridLine(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, unlike most flags here, so grid lines are on until explicitly turned
        // off.
        boolean grid_line = sharedPrefs.getBoolean("grid_line", true);
        return grid_line;
    }
    
    public static boolean keepOriginal(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean keepOriginal = sharedPrefs.getBoolean("keep_org", true);
        return keepOriginal;
    }
    
    public static int getTimer(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int timer = sharedPrefs.getInt("timer", 0);
        return timer;
    }

    public static boolean getAutoSave(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean auto_save = sharedPrefs.getBoolean("autosave", false);
        return auto_save;
    }

    public static void setAutoSave(Context context, boolean auto_save) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("autosave", auto_save);
        editor.commit();        		
    }
    
    public static void setOutputQuality(Context context, int quality) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("quality", quality);
        editor.commit();        		
    }

    public static void setUseGridLine(Context context, boolean grid_line) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("grid_line", grid_line);
        editor.commit();        		
    }

	public static boolean saveArray(String[] array, String arrayName, SharedPreferences prefs) {
	    SharedPreferences.Editor editor = prefs.edit();
	    // name_size holds the count, and name_0 to name_(n-1) hold the items; all are written in
	    // one commit, whose result is returned. Saving a shorter array leaves older higher-index
	    // keys in place, but loadArray reads only up to the stored size.
	    editor.putInt(arrayName + "_size", array.length);
	    for(int i=0;i<array.length;i++)
	        editor.putString(arrayName + "_" + i, array[i]);
	    return editor.commit();
	}

	public static String[] loadArray(String arrayName, Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // A name that was never saved gives size 0 and an empty array, never null. An index key
	    // missing from the store comes back as a null element.
	    int size = prefs.getInt(arrayName + "_size", 0);
	    String array[] = new String[size];
	    for(int i=0;i<size;i++)
	        array[i] = prefs.getString(arrayName + "_" + i, null);
	    return array;
	}
	
	public static String[] loadFilterNames(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // Filter names live under the "filters" keys in the size-plus-index layout written by
	    // saveArray.
	    String[] filter_names = loadArray("filters", context);
		return filter_names;
	}
	
	public static String[] loadFilterStates(String[] filter_names, Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    String[] filter_states = loadArray("states", context);
	    // States are strings kept parallel to the names. If the stored count differs, including
	    // when nothing was stored but names exist, every filter is reset to "true" so the indexes
	    // stay aligned.
	    if (filter_states.length != filter_names.length) {
	    	filter_states = new String[filter_names.length];
	    	for (int i=0; i<filter_states.length; i++) filter_states[i] = "true";
	    }
		return filter_states;
	}

	public static boolean getFilterState(String filter_name, Context context) {
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // Each filter's on/off flag is keyed directly by its name and defaults to false; this is
	    // separate from the "states" array.
	    boolean filter_active = sharedPrefs.getBoolean(filter_name, false);
	    return filter_active;	    	
	}

    public static void setFilterState(String filter_name, Context context, boolean value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(filter_name, value);
        editor.commit();        		
    }
}
