/*
 * Fills one library page with the media store's artists and their track counts, sorted by the
 * artistsort setting and by artist name when none is saved. Fragment_lib_list runs the load in the
 * background and hands taps to onItemClicked.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MyApplication;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.CursorRecyclerViewAdapter;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_artist_recyclerview;

/**
 * The artists with their number of tracks; a tap opens an artist's songs.
 */
public class Fragment_lib_artist_list extends Fragment_lib_list {

	@Override
	CursorRecyclerViewAdapter createAdapter() {
		adapter_artist_recyclerview artists = new adapter_artist_recyclerview(getActivity(), null, null);
		artists.setFolderColor(MyApplication.getSecColor());
		artists.setMmenuClick(new adapter_artist_recyclerview.menuClick() {
			@Override
			public void menuClicked(View itemView, int pos) {
				// ARTIST_ID scopes the popup to the songs whose artist id equals this row's _ID.
				showSongsPopup(itemView, pos, MediaStore.Audio.Media.ARTIST_ID);
			}
		});
		return artists;
	}

	@Override
	Cursor loadCursor(Context context) {
		return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
				null, null, PreferenceManager.getDefaultSharedPreferences(context).getString(abyutils.artistsort, MediaStore.Audio.Artists.ARTIST));
	}

	@Override
	void onItemClicked(Cursor cursor, int position) {
		// Indexes 0 and 1 follow the projection, _ID then ARTIST; the artist's name titles the
		// details pane, and no sort order is passed for the songs.
		openSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ARTIST_ID + "=?",
				new String[]{cursor.getString(0)}, cursor.getString(1));
	}
}
