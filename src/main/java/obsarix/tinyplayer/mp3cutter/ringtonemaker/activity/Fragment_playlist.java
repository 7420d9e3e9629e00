/*
 * Lists the media store's playlists, read into playlistobj items each time the view is created,
 * and opens them or acts on them through their members URI. The adapter and both click handlers
 * share that one ArrayList, so a position means the same playlist everywhere.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.MyApplication;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_playlist_recyclerview;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.ItemClickSupport;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.playlistobj;

/**
 * The media store's playlists; a tap opens a playlist's songs, a long click (or the row's menu)
 * its popup.
 */
public class Fragment_playlist extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ArrayList<playlistobj> playlists = new ArrayList<>();
		// Runs on the main thread in onCreateView; columns 0 and 1 follow the projection, _ID then
		// NAME, and the playlists come sorted by name.
		Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists.NAME);
		// A null cursor leaves the list empty, and the page shows no rows.
		while (c != null && c.moveToNext()) {
			playlistobj playlist = new playlistobj();
			playlist.setId(c.getLong(0));
			playlist.setname(c.getString(1));
			playlists.add(playlist);
		}
		// Closed once copied, since the rows live on in the list.
		if (c != null)
			c.close();
		RecyclerView recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter_playlist_recyclerview adapter = new adapter_playlist_recyclerview(getActivity(), playlists);
		adapter.setFolderColor(MyApplication.getSecColor());
		recyclerView.setAdapter(adapter);
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				// Queried through the playlist's members URI with no selection or sort order; the
				// playlist name titles the details pane.
				playlistobj playlist = playlists.get(position);
				((MainActivity) getActivity()).fillDetaildata(MusicUtils.querySongs(getActivity(),
						MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId()), null, null, null), playlist.getName());
			}
		}).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
				// The popup is anchored on the row's menu icon and covers every member of the
				// playlist.
				MusicUtils.showCollectionPopup(getActivity(), v.findViewById(R.id.img_menu),
						MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.get(position).getId()), null, null);
				return true;
			}
		});
		return recyclerView;
	}
}
