package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

/**
 * The settings, for devices whose MainActivity cannot hold PrefsFragment itself.
 */
public class PreferencesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
	}

	/**
	 * The system-equalizer switch and the sort orders of the songs, albums and artists pages.
	 */
	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
