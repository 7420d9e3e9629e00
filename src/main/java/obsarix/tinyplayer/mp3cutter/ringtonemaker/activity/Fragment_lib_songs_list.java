/*
 * Lists songs from the songs table with a selection and a sort order that subclasses override: the
 * mini songs page takes IS_MUSIC=0 and the recent page sorts by date added, newest first. A tap
 * plays the whole loaded list, starting at the tapped row.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.MyApplication;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.CursorRecyclerViewAdapter;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_details_recyclerview;

/**
 * All music, in the order the settings give. A tap plays the page from that row; the row menu
 * opens MainActivity's song actions.
 */
public class Fragment_lib_songs_list extends Fragment_lib_list {

	String selection() {
		return MediaStore.Audio.Media.IS_MUSIC + "=1";
	}

	String sortOrder(Context context) {
		// Read on each load, so a new songsort setting takes effect at the next refresh.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(abyutils.songsort, MediaStore.Audio.Media.TITLE);
	}

	@Override
	CursorRecyclerViewAdapter createAdapter() {
		final adapter_details_recyclerview songs = new adapter_details_recyclerview(getActivity(), null, null);
		songs.setFolderColor(MyApplication.getSecColor());
		// The menu reads songs.getCursor() at click time, so it always sees the cursor of the
		// latest reload.
		songs.setMmenuClick(new adapter_details_recyclerview.menuClick() {
			@Override
			public void menuClicked(View itemView, int pos) {
				((MainActivity) getActivity()).menuClicked(itemView, pos, songs.getCursor());
			}
		});
		return songs;
	}

	@Override
	Cursor loadCursor(Context context) {
		return MusicUtils.querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection(), null, sortOrder(context));
	}

	@Override
	void onItemClicked(Cursor cursor, int position) {
		// The ids come from the whole cursor in its order, so position points at the tapped song:
		// tapping row 3 starts at the fourth id.
		MusicUtils.playAll(getActivity(), MusicUtils.getSongsIdsFromCursor(getActivity(), cursor), position);
	}
}
