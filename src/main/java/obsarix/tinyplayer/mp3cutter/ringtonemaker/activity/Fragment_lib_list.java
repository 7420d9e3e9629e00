/*
 * Provides the shared machinery of the cursor-backed library pages. onCreateView builds the list
 * from the subclass's layout manager and adapter, then refreshAsynchTask runs loadCursor off the
 * main thread and swaps the result into the adapter. A content observer on the songs table reloads
 * the page on changes, and onDestroyView undoes the observer, the pending load and the cursor.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.CursorRecyclerViewAdapter;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.ItemClickSupport;

/**
 * A library page over a media-store cursor, loaded in the background. A tap reaches
 * onItemClicked with the cursor at that row.
 */
public abstract class Fragment_lib_list extends Fragment {
	/**
	 * Set in onCreateView before createAdapter is called, so subclasses may attach listeners to it
	 * there.
	 */
	RecyclerView recyclerView;
	CursorRecyclerViewAdapter adapter;
	private AsyncTask<Void, Void, Cursor> loadTask;
	/** Reloads the page when the store's songs change: a scan, an edit or a delete. */
	private final ContentObserver songsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Changes can arrive after the view is gone; isAdded keeps refreshAsynchTask from
			// calling getActivity on a detached fragment.
			if (isAdded())
				refreshAsynchTask();
		}
	};

	abstract CursorRecyclerViewAdapter createAdapter();

	abstract Cursor loadCursor(Context context);

	abstract void onItemClicked(Cursor cursor, int position);

	RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(createLayoutManager());
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				Cursor cursor = adapter.getCursor();
				// moveToPosition returns false for a position past the cursor's end, and the tap
				// is then dropped; on success the subclass reads the tapped row.
				if (cursor != null && cursor.moveToPosition(position))
					Fragment_lib_list.this.onItemClicked(cursor, position);
			}
		});
		refreshAsynchTask();
		// true also reports changes to descendant URIs, so a change to a single song's URI reloads
		// the page too.
		getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, songsObserver);
		return recyclerView;
	}

	@Override
	public void onDestroyView() {
		getActivity().getContentResolver().unregisterContentObserver(songsObserver);
		if (loadTask != null)
			loadTask.cancel(true);
		adapter.changeCursor(null);
		super.onDestroyView();
	}

	/**
	 * Reloads the page's cursor in the background.
	 */
	public void refreshAsynchTask() {
		// Cancelling the previous load stops an older, slower query from replacing a newer cursor;
		// if that query still finishes, onCancelled closes its cursor.
		if (loadTask != null)
			loadTask.cancel(true);
		// The application context outlives the activity, so the background query does not hold on
		// to the screen.
		final Context context = getActivity().getApplicationContext();
		loadTask = new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(Void... params) {
				return loadCursor(context);
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				adapter.changeCursor(cursor);
			}

			@Override
			protected void onCancelled(Cursor cursor) {
				if (cursor != null)
					cursor.close();
			}
		};
		loadTask.execute();
	}

	/**
	 * The popup of the collection at that row, whose id is its first column and the songs' column.
	 */
	void showSongsPopup(View itemView, int position, String column) {
		Cursor cursor = adapter.getCursor();
		// The id is read from column 0, so every subclass calling this must put _ID first in its
		// projection.
		cursor.moveToPosition(position);
		MusicUtils.showCollectionPopup(getActivity(), itemView.findViewById(R.id.img_menu),
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column + "=?", new String[]{cursor.getString(0)});
	}

	/**
	 * Opens a collection's songs in MainActivity's details pane.
	 */
	void openSongs(Uri uri, String selection, String[] selectionArgs, String title) {
		((MainActivity) getActivity()).fillDetaildata(MusicUtils.querySongs(getActivity(), uri, selection, selectionArgs, null), title);
	}
}
