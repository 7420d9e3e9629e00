package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.provider.MediaStore;

/**
 * All music, the most recently added first.
 */
public class Fragment_recent_songs extends Fragment_lib_songs_list {

	@Override
	String sortOrder(Context context) {
		return MediaStore.Audio.Media.DATE_ADDED + " DESC";
	}
}
