package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.provider.MediaStore;

/**
 * The audio that the media store does not mark as music, such as ringtones and cut files.
 */
public class Fragment_lib_mini_songs_list extends Fragment_lib_songs_list {

	@Override
	String selection() {
		return MediaStore.Audio.Media.IS_MUSIC + "=0";
	}
}
