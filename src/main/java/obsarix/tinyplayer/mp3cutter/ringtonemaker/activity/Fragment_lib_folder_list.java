/*
 * Browses the file system one folder at a time, starting from a home folder saved in the default
 * preferences. Each refresh rebuilds entries as "..." followed by the subfolders and then the
 * audio files, and every click handler indexes that same array with the adapter position. A tap
 * goes up, enters a folder or hands a file's path to the playback service. The row menu turns a
 * file or folder into a media-store query, and the pin and home buttons write and read the saved
 * home.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.MyApplication;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.Adapter_dir;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.ItemClickSupport;

/**
 * The folders and audio files of one folder, from the pinned home folder or external storage.
 * "..." goes up; pin makes the folder shown the home.
 */
public class Fragment_lib_folder_list extends Fragment implements Adapter_dir.stickyListener {
	private static final String KEY_HOME = "key_folder_home";
	/**
	 * Matched against the end of the lower-cased name, so "Song.MP3" counts while "song.mp3.bak"
	 * does not.
	 */
	private static final String[] audioExtensions = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".amr", ".mid", ".wma"};
	private SharedPreferences prefs;
	private Adapter_dir adapter;
	private File current;
	/**
	 * Row names in adapter order, rebuilt by each refresh; item clicks and the row menu read it by
	 * position, so it must match what the adapter shows.
	 */
	private String[] entries;

	public static boolean checkFileExtension(String name) {
		String lower = name.toLowerCase(Locale.getDefault());
		for (String extension : audioExtensions)
			if (lower.endsWith(extension))
				return true;
		return false;
	}

	/**
	 * A saved path wins; otherwise the default comes from abyutils.getDirectory, with the external
	 * storage path as its fallback argument.
	 */
	private String getHome() {
		return prefs.getString(KEY_HOME, abyutils.getDirectory("EXTERNAL_STORAGE", Environment.getExternalStorageDirectory().getPath()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		current = new File(getHome());
		RecyclerView recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new Adapter_dir(null, new ArrayList<Integer>());
		adapter.setListener(this);
		adapter.setFolderColor(MyApplication.getSecColor());
		recyclerView.setAdapter(adapter);
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				File file = new File(current, entries[position]);
				// Row 0 is always "...", so it goes up instead of being opened.
				if (position == 0) {
					onBack();
				} else if (file.isDirectory()) {
					current = file;
					refreshAsynchTask();
				} else {
					try {
						MusicUtils.sService.openFile(file.getAbsolutePath());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
		refreshAsynchTask();
		return recyclerView;
	}

	/**
	 * Lists the folders, then the audio files, each by name, after "...".
	 */
	public void refreshAsynchTask() {
		ArrayList<String> folders = new ArrayList<>(), files = new ArrayList<>();
		File[] children = current.listFiles();
		// listFiles gives null when the folder can't be read or isn't a folder; that is treated as
		// empty, leaving only "...".
		for (File child : children == null ? new File[0] : children) {
			if (child.isDirectory())
				folders.add(child.getName());
			else if (checkFileExtension(child.getName()))
				files.add(child.getName());
		}
		String[] folderNames = folders.toArray(new String[0]), fileNames = files.toArray(new String[0]);
		// Case is ignored, so "alpha", "Beta" and "gamma" keep that order instead of capitals
		// coming first.
		Arrays.sort(folderNames, String.CASE_INSENSITIVE_ORDER);
		Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
		entries = new String[1 + folderNames.length + fileNames.length];
		entries[0] = "...";
		System.arraycopy(folderNames, 0, entries, 1, folderNames.length);
		System.arraycopy(fileNames, 0, entries, 1 + folderNames.length, fileNames.length);
		// Compared as path strings, so the pinned icon shows only when the current path equals the
		// saved home exactly.
		adapter.setStickyIcon(current.getPath().equals(getHome()) ? R.drawable.ic_pinned : R.drawable.ic_unpinned);
		adapter.refresh(entries, new ArrayList<Integer>());
	}

	/**
	 * Goes up one folder, as far as the root.
	 */
	public void onBack() {
		if (current.getParentFile() != null) {
			current = current.getParentFile();
			refreshAsynchTask();
		}
	}

	@Override
	public void stickyClicked(View v) {
		// apply updates the in-memory preferences at once, so the refresh below already reads the
		// new home and shows the pinned icon.
		prefs.edit().putString(KEY_HOME, current.getPath()).apply();
		refreshAsynchTask();
	}

	@Override
	public void homeClicked(View v) {
		current = new File(getHome());
		refreshAsynchTask();
	}

	@Override
	public void rightMenuClicked(View v, int position) {
		File file = new File(current, entries[position]);
		// A folder matches every song whose DATA starts with its path and a slash, subfolders
		// included: /sdcard/Music gives "/sdcard/Music/%". A file matches its exact path.
		MusicUtils.showCollectionPopup(getActivity(), v, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.DATA + (file.isDirectory() ? " LIKE ?" : "=?"),
				new String[]{file.getAbsolutePath() + (file.isDirectory() ? "/%" : "")});
	}
}
