package tallatro.bubbles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class which provide access to settings of application. it stores information in shared preferences
 * 
 */
public class MySharedPref {

	/**
	 * Key of the sound flag inside the app's preferences file.
	 */
	private static final String SOUND_ENABLED = "soundEnabled";
	private SharedPreferences mSharedPreferences;

	private SharedPreferences.Editor mEditor;

	public MySharedPref(Context context) {
		// The preferences file is named after the package and is private to this app.
		this.mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void setSoundEnabled(boolean isSoundEnabled) {
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(SOUND_ENABLED, isSoundEnabled);
		mEditor.commit();
	}

	public boolean isSoundEnabled() {
		// Defaults to true, so sound is on until the user turns it off.
		return mSharedPreferences.getBoolean(SOUND_ENABLED, true);
	}

}
