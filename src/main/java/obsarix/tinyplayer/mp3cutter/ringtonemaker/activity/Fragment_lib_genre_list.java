/*
 * Fills one library page with the media store's genres in name order and reaches each genre's
 * songs through its members URI rather than through a selection on the songs table.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.MyApplication;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.CursorRecyclerViewAdapter;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_genres_recyclerview;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.ItemClickSupport;

/**
 * The genres; a tap opens a genre's songs, a long click (or the row's menu) its popup.
 */
public class Fragment_lib_genre_list extends Fragment_lib_list {

	@Override
	CursorRecyclerViewAdapter createAdapter() {
		adapter_genres_recyclerview genres = new adapter_genres_recyclerview(getActivity(), null);
		genres.setFolderColor(MyApplication.getSecColor());
		// recyclerView is already set here because onCreateView assigns it before calling
		// createAdapter, and the listener reads the adapter field only when a long click arrives,
		// after createAdapter has returned.
		ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
				MusicUtils.showCollectionPopup(getActivity(), v.findViewById(R.id.img_menu),
						MediaStore.Audio.Genres.Members.getContentUri("external", adapter.getItemId(position)), null, null);
				return true;
			}
		});
		return genres;
	}

	@Override
	Cursor loadCursor(Context context) {
		return context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, MediaStore.Audio.Genres.NAME);
	}

	@Override
	void onItemClicked(Cursor cursor, int position) {
		// getLong(0) is _ID and getString(1) is NAME, following the projection.
		openSongs(MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0)), null, null, cursor.getString(1));
	}
}
