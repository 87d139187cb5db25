package be.ac.garvevex.ir.util;

import java.util.prefs.Preferences;

/**
 * Settings kept between runs in the user's Java preferences (java.util.prefs, node of this
 * package): the directory last saved to, the directory last opened from, and named settings.
 * A setting never stored reads as "" (directories: the working directory).
 */
public class UserPreferences {

	private static final String FILE_SAVE_LOCATION = "fileSaveLocation";
	private static final String FILE_OPEN_LOCATION = "fileOpenLocation";

	private static Preferences prefs() {
		return Preferences.userNodeForPackage(UserPreferences.class);
	}

	public static String getUserPreference(String key) {
		return prefs().get(key, "");
	}

	public static void saveUserPreference(String key, String value) {
		prefs().put(key, value);
	}

	public static String getFileSaveLocation() {
		return prefs().get(FILE_SAVE_LOCATION, System.getProperty("user.dir"));
	}

	public static void saveFileSaveLocation(String location) {
		prefs().put(FILE_SAVE_LOCATION, location);
	}

	public static String getFileOpenLocation() {
		return prefs().get(FILE_OPEN_LOCATION, System.getProperty("user.dir"));
	}

	public static void saveFileOpenLocation(String location) {
		prefs().put(FILE_OPEN_LOCATION, location);
	}
}
