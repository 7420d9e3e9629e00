/*
 * Shows a dialog that writes only two preferences, the minutes and the on/off flag.
 * MediaPlaybackService listens for those keys and schedules or cancels the pause itself.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;

/**
 * The sleep timer: the minutes until playback pauses, on or off. The service keeps the time.
 */
public class Fragment_timer extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final EditText minutes = new EditText(getActivity());
		// Numeric input keeps most other characters out, but the text can still be empty.
		minutes.setInputType(InputType.TYPE_CLASS_NUMBER);
		minutes.setHint(R.string.minutes);
		// Shows the minutes last set, or 30 if none were.
		minutes.setText(String.valueOf(prefs.getInt(abyutils.time_out, 30)));
		return new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setTitle(R.string.timer).setView(minutes)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cleared first, so that setting the same timer again starts it anew.
						prefs.edit().remove(abyutils.timeout_enabled).commit();
						// Example: "45" stores 45 and switches the timer on, and the service posts
						// the pause 2,700,000 ms later.
						try {
							prefs.edit().putInt(abyutils.time_out, Integer.parseInt(minutes.getText().toString()))
									.putBoolean(abyutils.timeout_enabled, true).apply();
						} catch (NumberFormatException e) {
							prefs.edit().putBoolean(abyutils.timeout_enabled, false).apply();
						}
					}
				})
				.setNegativeButton(R.string.timer_off, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag is enough, because the service cancels its pending
						// pause when that key changes.
						prefs.edit().putBoolean(abyutils.timeout_enabled, false).apply();
					}
				}).create();
	}
}
