/*
 * A ListPreference whose summary shows the label of the currently selected entry.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class prefList extends ListPreference {

	public prefList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		return getEntry();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Notifying after the dialog closes makes the displayed summary refresh to the new entry.
		notifyChanged();
	}
}
