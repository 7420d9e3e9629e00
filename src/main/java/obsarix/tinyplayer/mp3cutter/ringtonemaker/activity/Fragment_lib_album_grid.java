/*
 * Fills one library page with the media store's albums in a grid whose column count abyutils
 * gives, sorted by the albumsort setting and by album name when none is saved. The base
 * Fragment_lib_list loads the cursor in the background and routes taps here.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.CursorRecyclerViewAdapter;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_album_recyclerview;

/**
 * The albums, as a grid; a tap opens an album's songs.
 */
public class Fragment_lib_album_grid extends Fragment_lib_list {

	@Override
	RecyclerView.LayoutManager createLayoutManager() {
		return new GridLayoutManager(getActivity(), abyutils.getColumnCount(getActivity()));
	}

	@Override
	CursorRecyclerViewAdapter createAdapter() {
		adapter_album_recyclerview albums = new adapter_album_recyclerview(getActivity(), null, null);
		albums.setMmenuClick(new adapter_album_recyclerview.menuClick() {
			@Override
			public void menuClicked(View itemView, int pos) {
				// ALBUM_ID makes the popup cover the songs whose album id equals this row's _ID.
				showSongsPopup(itemView, pos, MediaStore.Audio.Media.ALBUM_ID);
			}
		});
		return albums;
	}

	@Override
	Cursor loadCursor(Context context) {
		return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM},
				null, null, PreferenceManager.getDefaultSharedPreferences(context).getString(abyutils.albumsort, MediaStore.Audio.Albums.ALBUM));
	}

	@Override
	void onItemClicked(Cursor cursor, int position) {
		// Indexes 0 and 1 follow the projection, _ID then ALBUM, so reordering the projection
		// changes what is read; the album name becomes the details pane's title.
		openSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM_ID + "=?",
				new String[]{cursor.getString(0)}, cursor.getString(1));
	}
}
