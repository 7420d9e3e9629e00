/*
 * Static helpers that connect the app's screens to the playback service and to the media store.
 * bindToService starts and binds the service and stores its proxy in sService, and the playback
 * helpers use that proxy. While no connection exists they do nothing, so a screen must bind and
 * wait for the callback before it can play or queue songs. The query helpers turn media-store rows
 * into arrays of song ids, and those arrays feed the queue, playlist, share, delete and
 * action-mode paths. The dialog helpers show details, edit tags, pick or create playlists, set the
 * ringtone and cut MP3 ranges into new files that are then registered in the store.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.music.player.mp3player.white.IMediaPlaybackService;

import org.apache.commons.io.FilenameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Activity_delete;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MediaPlaybackService;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.cutter.Activity_trimmed;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.MusicMetaData;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.animatedPopUp;

public class MusicUtils {

	/**
	 * These values are passed unchanged as the action argument of the service's enqueue call.
	 */
	public interface Defs {
		/**
		 * The actions of addToCurrentPlaylist: after the current song, or at the end of the queue.
		 */
		int PLAY_NEXT = 2, ADD_LAST = 3;
	}

	/**
	 * actionmodePressed calls this after starting the chosen action, whatever the item id was, so
	 * a caller can close its selection mode there.
	 */
	public interface actionmodeCompleted {
		void oncomplete();
	}

	/**
	 * Request code under which deleteSongsByIds starts Activity_delete; callers compare against it
	 * in onActivityResult.
	 */
	public static final int DELETE_REQUEST = 301;
	/**
	 * Binder proxy shared by every screen. The connection made in bindToService sets it, and it is
	 * cleared on disconnect or when the last binding goes. The helpers below check it for null,
	 * but activities that call it directly rely on already being connected.
	 */
	public static IMediaPlaybackService sService = null;
	/**
	 * Holds one connection per bound context. Binding the same context again replaces its entry,
	 * so only the latest connection is unbound later.
	 */
	private static final HashMap<Context, ServiceConnection> connectionMap = new HashMap<>();
	/**
	 * The songs' columns as the lists read them: 1 title, 2 artist, 3 album id, then the album.
	 */
	private static final String[] songColumns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};

	/**
	 * Handle returned by bindToService; its context is the key that unbindFromService looks up in
	 * connectionMap.
	 */
	public static class ServiceToken {
		final Context wrappedContext;

		ServiceToken(Context context) {
			wrappedContext = context;
		}
	}

	/**
	 * Starts the playback service and binds to it. The callback hears of the connection after
	 * sService is set; null when binding fails.
	 */
	public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
		Intent intent = new Intent(context, MediaPlaybackService.class);
		// Starting the service before binding keeps it running after every client unbinds, so
		// playback can outlive the screens.
		context.startService(intent);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// sService is set before the caller's callback runs, so the callback can use the
				// proxy at once.
				sService = IMediaPlaybackService.Stub.asInterface(service);
				if (callback != null)
					callback.onServiceConnected(name, service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (callback != null)
					callback.onServiceDisconnected(name);
				// The caller's callback still sees the old proxy, because it is cleared only
				// afterwards.
				sService = null;
			}
		};
		// When binding fails nothing is stored and null is returned, so callers null-check the
		// token before unbinding.
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connectionMap.put(context, connection);
			return new ServiceToken(context);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		// remove returns null for a context that is not in the map, so a second unbind of the same
		// token unbinds nothing.
		ServiceConnection connection = connectionMap.remove(token.wrappedContext);
		if (connection != null)
			token.wrappedContext.unbindService(connection);
		// The proxy is dropped only once no context is bound. For example, with two activities
		// bound, unbinding one keeps sService for the other.
		if (connectionMap.isEmpty())
			sService = null;
	}

	public static void pause() {
		try {
			if (sService != null)
				sService.pause();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void playAll(Context context, long[] list, int position) {
		try {
			// A null or empty list is ignored. position is the index in list of the song that
			// starts first.
			if (sService != null && list != null && list.length > 0)
				sService.open(list, position);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * action is Defs.PLAY_NEXT or Defs.ADD_LAST.
	 */
	public static void addToCurrentPlaylist(Context context, long[] list, int action) {
		try {
			if (sService != null && list != null && list.length > 0) {
				// The toast appears only when the call reaches the service without a
				// RemoteException.
				sService.enqueue(list, action);
				Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static Cursor querySongs(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
		// Works on a clone, so the alias below never changes the shared array used by other
		// queries.
		String[] columns = songColumns.clone();
		// A members table has its own _id; the song's is audio_id.
		if ("members".equals(uri.getLastPathSegment()))
			columns[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID + " AS " + MediaStore.Audio.Media._ID;
		// The column order is fixed by songColumns, so callers read the title at 1, the artist at
		// 2 and the album at 4. For a playlist members uri such as .../playlists/4/members, _id
		// holds the song id, so getSongsIdsFromCursor works on playlists too.
		return context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
	}

	/**
	 * The ids of all music, or null when there is none.
	 */
	public static long[] getAllSongs(Context context) {
		// IS_MUSIC=1 leaves out rows not flagged as music, including the cuts that cutSong inserts
		// with IS_MUSIC 0.
		Cursor c = querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
		if (c == null)
			return null;
		long[] list = getSongsIdsFromCursor(context, c);
		c.close();
		// An empty store gives null rather than an empty array.
		return list.length > 0 ? list : null;
	}

	public static long[] getSongsIdsFromCursor(Context context, Cursor cursor) {
		// Returns one id per row in cursor order, and an empty cursor gives an empty array. The
		// cursor is left on its last row, so a caller that keeps using it must move it again.
		long[] list = new long[cursor.getCount()];
		int column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		for (int i = 0; i < list.length; i++) {
			cursor.moveToPosition(i);
			list[i] = cursor.getLong(column);
		}
		return list;
	}

	public static long[] getSongsIdsFromCursorAtPostions(Context context, Cursor cursor, List<Integer> positions) {
		long[] list = new long[positions.size()];
		// positions are cursor row indices, and their order is kept: positions [4, 0] give the ids
		// of rows 4 and 0, in that order.
		int column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		for (int i = 0; i < list.length; i++) {
			cursor.moveToPosition(positions.get(i));
			list[i] = cursor.getLong(column);
		}
		return list;
	}

	/**
	 * The song's id in the media store, or -1 when the file is not in it.
	 */
	public static long getIdFromPath(Context context, String path) {
		// DATA must equal the stored absolute path exactly. If several rows match, the first one
		// wins.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
		long id = -1;
		if (c != null) {
			if (c.moveToFirst())
				id = c.getLong(0);
			c.close();
		}
		return id;
	}

	private static String getPath(Context context, long id) {
		// Querying the id-appended uri yields at most one row; a song missing from the store gives
		// null.
		Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
		String path = null;
		if (c != null) {
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		return path;
	}

	/**
	 * Shows an indeterminate progress while the media scanner runs.
	 */
	public static void setSpinnerState(Activity activity) {
		// The scanner uri returns a row, the volume being scanned, only while a scan runs, so any
		// row means the scanner is busy.
		Cursor c = activity.getContentResolver().query(MediaStore.getMediaScannerUri(),
				new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
		boolean scanning = c != null && c.getCount() > 0;
		if (c != null)
			c.close();
		// The spinner shows only if the activity requested the indeterminate progress window
		// feature before setting its content.
		activity.setProgressBarIndeterminateVisibility(scanning);
	}

	public static void scanMedia(Context context, String path) {
		// Returns at once and the scan runs later; with no MIME type given, the scanner infers the
		// type from the file.
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	/**
	 * True only when the running package is the app's own.
	 */
	public static boolean isappsathyam(Context context) {
		// Compares the package against a fixed name, so a build under any other application id
		// gets false.
		return "obsarix.tinyplayer.mp3cutter.ringtonemaker".equals(context.getPackageName());
	}

	/**
	 * A collection's popup: play its songs, add them to the queue or to a playlist.
	 */
	public static void showCollectionPopup(final Activity activity, View anchor, final Uri uri,
			final String selection, final String[] selectionArgs) {
		// The order of these items fixes the positions handled below: 0 plays, 1 adds to the
		// queue, 2 adds to a playlist.
		animatedPopUp popup = new animatedPopUp(activity, anchor, new String[]{activity.getString(R.string.play),
				activity.getString(R.string.addtoqueue), activity.getString(R.string.addtoplaylist)});
		popup.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
			@Override
			public void onPopUpClicked(View clicked, int position) {
				// The songs are queried at click time, so the popup acts on the collection as it
				// is then, not as it was when the popup opened.
				Cursor c = querySongs(activity, uri, selection, selectionArgs, null);
				long[] list = getSongsIdsFromCursor(activity, c);
				c.close();
				if (position == 0)
					playAll(activity, list, 0);
				else if (position == 1)
					addToCurrentPlaylist(activity, list, Defs.ADD_LAST);
				else
					addToPlaylist(activity, list);
			}
		});
		popup.showPopUp();
	}

	/**
	 * A search suggestion's uri: a song plays, an album or artist opens its songs.
	 */
	public static void handleSearchClick(String data, Activity activity) {
		Uri uri = Uri.parse(data);
		String type = uri.getPathSegments().get(2);
		String id = uri.getLastPathSegment();
		if ("media".equals(type)) {
			// A song plays alone, as a one-item queue.
			playAll(activity, new long[]{Long.parseLong(id)}, 0);
			return;
		}
		// Any type other than "albums" is treated as an artist id.
		boolean album = "albums".equals(type);
		Cursor c = querySongs(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				(album ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID) + "=?", new String[]{id}, null);
		// The title comes from the first song: its album (column 4) or its artist (column 2). The
		// activity must be a MainActivity, and it receives the open cursor on its first row.
		String title = c != null && c.moveToFirst() ? c.getString(album ? 4 : 2) : null;
		((MainActivity) activity).fillDetaildata(c, title);
	}

	public static void actionmodePressed(Activity activity, long[] list, int itemId, actionmodeCompleted completed) {
		// The item ids come from the selection menu; an unknown id starts nothing but still
		// reaches the completed callback.
		if (itemId == R.id.acti_action_playselecd)
			playAll(activity, list, 0);
		else if (itemId == R.id.acti_action_playnextc)
			addToCurrentPlaylist(activity, list, Defs.PLAY_NEXT);
		else if (itemId == R.id.acti_action_addtoqueue)
			addToCurrentPlaylist(activity, list, Defs.ADD_LAST);
		else if (itemId == R.id.acti_action_delete)
			deleteSongsByIds(activity, list);
		else if (itemId == R.id.acti_action_shareslctd)
			sendSongbyId(activity, list);
		else if (itemId == R.id.acti_action_addtoplaylist)
			addToPlaylist(activity, list);
		// This runs right after dispatch, before any dialog or the delete screen has finished, so
		// it cannot depend on their outcome.
		if (completed != null)
			completed.oncomplete();
	}

	/**
	 * Picks a playlist, or creates one, and adds the songs to its end.
	 */
	public static void addToPlaylist(final Activity activity, final long[] list) {
		// Sorting by name fixes the order of the dialog rows and of playlistIds.
		Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
				MediaStore.Audio.Playlists.NAME);
		// A missing cursor counts as no playlists, which leaves only the new-playlist row.
		final int count = c == null ? 0 : c.getCount();
		final long[] playlistIds = new long[count];
		// One extra slot at the end holds the new-playlist row. For example, two playlists give
		// [A, B, New]: which 0 or 1 picks a playlist, and 2 opens createPlaylist.
		final String[] names = new String[count + 1];
		for (int i = 0; i < count; i++) {
			c.moveToPosition(i);
			playlistIds[i] = c.getLong(0);
			names[i] = c.getString(1);
		}
		if (c != null)
			c.close();
		names[count] = activity.getString(R.string.new_playlist);
		new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle(R.string.addtoplaylist)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < count)
							addToPlaylist(activity, playlistIds[which], list);
						else
							createPlaylist(activity, list);
					}
				}).show();
	}

	private static void createPlaylist(final Activity activity, final long[] list) {
		// The layout's own ok and cancel buttons drive this dialog instead of the builder's
		// buttons; the layout must contain playlist_name, btn_ok and btn_cancel.
		final View view = activity.getLayoutInflater().inflate(R.layout.diag_create_playlist, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
				.setTitle(R.string.new_playlist).setView(view).create();
		final EditText name = (EditText) view.findViewById(R.id.playlist_name);
		final Button ok = (Button) view.findViewById(R.id.btn_ok);
		// OK stays disabled until the name has a non-space character, so a name such as "   " can
		// never be saved.
		ok.setEnabled(false);
		name.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				ok.setEnabled(s.toString().trim().length() > 0);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Playlists.NAME, name.getText().toString().trim());
				// insert returns a uri whose last segment is the new playlist's id. If it returns
				// null, no songs are added, but the dialog still closes.
				Uri playlist = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
				if (playlist != null)
					addToPlaylist(activity, ContentUris.parseId(playlist), list);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static void addToPlaylist(Context context, long playlistId, long[] list) {
		// Uses the "external" volume, the same one as the EXTERNAL_CONTENT_URI tables used
		// elsewhere.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
		// base is the current member count, so new songs go after it: with 3 members, adding 2
		// songs gives play orders 3 and 4. A song already in the playlist is added again as a new
		// member.
		int base = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		ContentValues[] values = new ContentValues[list.length];
		for (int i = 0; i < list.length; i++) {
			values[i] = new ContentValues();
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, list[i]);
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
		}
		// All members go in with one bulk insert; the toast shows whatever count was inserted.
		context.getContentResolver().bulkInsert(uri, values);
		Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
	}

	public static void sendSongbyId(Activity activity, long[] list) {
		ArrayList<Uri> uris = new ArrayList<>();
		// Shares content uris rather than file paths, so the receiving app reads the songs through
		// the media provider.
		for (long id : list)
			uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
		// One song goes out with ACTION_SEND and a single stream. Any other count, including an
		// empty list, uses ACTION_SEND_MULTIPLE with a list.
		Intent intent = new Intent(list.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("audio/*");
		if (list.length == 1)
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send)));
	}

	/**
	 * Asks first; the caller's onActivityResult gets DELETE_REQUEST with RESULT_OK once the songs
	 * are gone.
	 */
	public static void deleteSongsByIds(Activity activity, long[] list) {
		// The ids travel as the long[] extra "items", which Activity_delete reads.
		activity.startActivityForResult(new Intent(activity, Activity_delete.class).putExtra("items", list), DELETE_REQUEST);
	}

	/**
	 * The song becomes the default ringtone; where the platform asks for it, the user is first
	 * sent to grant the write-settings permission.
	 */
	public static void setRingtone(Context context, long id, String name) {
		// From API 23 on, writing system settings needs the user's grant. Until it is given, the
		// method opens this app's settings page and returns without changing anything, so the
		// caller has to call it again.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
			// NEW_TASK is needed because context need not be an Activity.
			context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
					Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		ContentValues values = new ContentValues();
		// Flags the row as a ringtone before it becomes the default one.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		context.getContentResolver().update(uri, values, null, null);
		// Writes the system default ringtone; name is used only in the toast.
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(context, context.getString(R.string.ringtone_set, name), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The song's tags and file, with an edit form that writes the tags into the file.
	 */
	public static void getSongDetailsFrmId(final Activity activity, final long id) {
		// The projection order fixes the indices used below: 0 title, 1 artist, 2 album, 3 year, 4
		// track, 5 duration, 6 path.
		Cursor c = activity.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.DATA}, null, null, null);
		if (c == null)
			return;
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		// All seven columns are read as strings. The same array feeds the edit form, which
		// prefills year and track from 3 and 4 and writes to the path at 6.
		final String[] values = new String[7];
		for (int i = 0; i < values.length; i++)
			values[i] = c.getString(i);
		// The duration is in milliseconds: 215000 ms gives 215 s, shown as "3:35".
		long seconds = c.getLong(5) / 1000;
		c.close();
		String message = values[0] + "\n" + values[1] + "\n" + values[2] + "\n"
				+ String.format("%d:%02d", seconds / 60, seconds % 60) + "\n" + values[6];
		new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle(R.string.details).setMessage(message)
				.setNegativeButton(android.R.string.ok, null)
				.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editSongTags(activity, id, values);
					}
				}).show();
	}

	private static void editSongTags(final Activity activity, final long id, final String[] values) {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		// The five fields mirror values 0 to 4: title, artist, album, year and track. tag_fields
		// must supply at least five hints.
		final EditText[] fields = new EditText[5];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new EditText(activity);
			fields[i].setText(values[i]);
			fields[i].setHint(activity.getResources().getStringArray(R.array.tag_fields)[i]);
			// Fields 3 and 4, year and track, get a number keyboard.
			if (i > 2)
				fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			form.addView(fields[i]);
		}
		new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle(R.string.edit).setView(form)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MusicMetaData meta = new MusicMetaData();
						// The path and the id tell updateMusicMetadata which file and row to
						// change; its boolean result picks the toast.
						meta.SongPath = values[6];
						meta.SongID = id;
						meta.New_Title = fields[0].getText().toString();
						meta.New_Artist_Name = fields[1].getText().toString();
						meta.New_Album_Name = fields[2].getText().toString();
						// A blank or non-numeric year or track becomes 0.
						meta.year = parseInt(fields[3].getText().toString());
						meta.track = parseInt(fields[4].getText().toString());
						Toast.makeText(activity, abyutils.updateMusicMetadata(activity, meta) ? R.string.done : R.string.failed,
								Toast.LENGTH_SHORT).show();
					}
				}).show();
	}

	private static int parseInt(String s) {
		try {
			// Trims first, so " 1999 " gives 1999, while "" or "abc" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Asks for a start and an end in seconds and cuts the MP3 between them into the Mp3Cutter
	 * folder, registered as a ringtone; the cut files then open.
	 */
	public static void cutSong(final Activity activity, long id) {
		// Only MP3s qualify, because cutFrames parses MPEG audio frames. A song missing from the
		// store also stops here.
		final String path = getPath(activity, id);
		if (path == null || !abyutils.isMp3(path)) {
			Toast.makeText(activity, R.string.not_mp3, Toast.LENGTH_SHORT).show();
			return;
		}
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText start = new EditText(activity), end = new EditText(activity);
		start.setHint(R.string.start_sec);
		end.setHint(R.string.end_sec);
		for (EditText field : new EditText[]{start, end}) {
			// The decimal flag allows input such as 12.5 s; without the sign flag, negative values
			// cannot be typed.
			field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			form.addView(field);
		}
		new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle(R.string.cut).setView(form)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.cut, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						double from, to;
						try {
							from = Double.parseDouble(start.getText().toString());
							to = Double.parseDouble(end.getText().toString());
						} catch (NumberFormatException e) {
							// Input that does not parse becomes 0 and 0, which the range check
							// below rejects, so both cases show the same message.
							from = to = 0;
						}
						// from must be strictly less than to; equal values are rejected.
						if (to <= from) {
							Toast.makeText(activity, R.string.bad_range, Toast.LENGTH_SHORT).show();
							return;
						}
						File folder = new File(Environment.getExternalStorageDirectory(), "Mp3Cutter");
						// The seconds are truncated in the name: 10.5 to 40 gives song_10_40.mp3,
						// so a later cut with the same whole seconds overwrites the earlier file.
						File out = new File(folder, FilenameUtils.getBaseName(path) + "_" + (int) from + "_" + (int) to + ".mp3");
						try {
							folder.mkdirs();
							// The cut runs inside the dialog's click handler on the main thread,
							// so a long file holds the screen until it is done.
							cutFrames(new File(path), out, from, to);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
							return;
						}
						// Registering the file directly makes it visible without a scan. IS_MUSIC
						// 0 keeps it out of getAllSongs, and IS_RINGTONE 1 makes it a ringtone.
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
						values.put(MediaStore.Audio.Media.TITLE, FilenameUtils.getBaseName(out.getName()));
						values.put(MediaStore.Audio.Media.SIZE, out.length());
						values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
						values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
						values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
						// getContentUriForPath chooses the internal or external audio table from
						// the file's path.
						activity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath()), values);
						activity.startActivity(new Intent(activity, Activity_trimmed.class));
					}
				}).show();
	}

	/**
	 * Values in kbit/s, indexed by the header's 4-bit bitrate field. Index 0 (free format) and
	 * index 15 are rejected before lookup, so the 0 entries are never used.
	 */
	private static final int[][] BITRATES = {
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG 1, layer I
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384}, // MPEG 1, layer II
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, // MPEG 1, layer III
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256}, // MPEG 2 and 2.5, layer I
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}}; // MPEG 2 and 2.5, layers II and III

	/**
	 * Copies the whole MPEG audio frames that start between from and to seconds. Tags and other
	 * bytes between frames are left out. Returns the number of frames copied.
	 */
	static int cutFrames(File in, File out, double from, double to) throws IOException {
		InputStream input = new BufferedInputStream(new FileInputStream(in));
		OutputStream output = new BufferedOutputStream(new FileOutputStream(out));
		DataInputStream data = new DataInputStream(input);
		// time is the start time, in seconds, of the next frame. It sums the durations of every
		// valid frame from the start of the audio, including the frames skipped before from.
		int frames = 0;
		double time = 0;
		try {
			byte[] header = new byte[4];
			// header holds three bytes read ahead, and the loop reads the fourth into slot 3, so
			// the search for a frame can slide forward one byte at a time.
			data.readFully(header, 0, 3);
			if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
				// An ID3v2 tag: 10 bytes of header, then a size in four 7-bit bytes.
				byte[] rest = new byte[7];
				data.readFully(rest);
				// The size excludes the 10-byte header. For example, the size bytes 00 00 02 01
				// give 2<<7 | 1 = 257 bytes to skip.
				int size = (rest[3] & 0x7f) << 21 | (rest[4] & 0x7f) << 14 | (rest[5] & 0x7f) << 7 | (rest[6] & 0x7f);
				data.skipBytes(size);
				// The audio starts after the tag, so the first three header bytes are read again
				// from there.
				data.readFully(header, 0, 3);
			}
			// The loop stops once the next frame would start at or after to. A frame that starts
			// just before to is copied whole, so the cut can run up to one frame past to.
			while (time < to) {
				data.readFully(header, 3, 1);
				// Version bits 3, 2 and 0 mean MPEG 1, 2 and 2.5, and 1 is reserved. Layer bits 3,
				// 2 and 1 map to layers 1, 2 and 3, and 0 gives the reserved 4.
				int version = header[1] >> 3 & 3, layer = 4 - (header[1] >> 1 & 3);
				int bitrateIndex = header[2] >> 4 & 15, rateIndex = header[2] >> 2 & 3;
				// Checks the 11 sync bits and rejects the reserved version, layer and sample rate,
				// plus free-format and invalid bitrate indices. Only headers whose frame length
				// can be computed pass.
				if ((header[0] & 0xff) != 0xff || (header[1] & 0xe0) != 0xe0 || version == 1 || layer == 4
						|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
					// Not a frame header: move on by one byte.
					System.arraycopy(header, 1, header, 0, 3);
					// The next pass reads one new byte into slot 3.
					continue;
				}
				boolean mpeg1 = version == 3;
				// For example, rate index 0 gives 44100 Hz for MPEG 1, 22050 for MPEG 2 and 11025
				// for MPEG 2.5.
				int sampleRate = new int[]{44100, 48000, 32000}[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
				int bitrate = 1000 * BITRATES[mpeg1 ? layer - 1 : layer == 1 ? 3 : 4][bitrateIndex];
				// Padding adds one byte for layers II and III, and one 4-byte slot for layer I.
				int padding = header[2] >> 1 & 1;
				int samples = layer == 1 ? 384 : layer == 3 && !mpeg1 ? 576 : 1152;
				int length = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4 : samples / 8 * bitrate / sampleRate + padding;
				byte[] frame = new byte[length];
				System.arraycopy(header, 0, frame, 0, 4);
				// A frame cut short by the end of the file throws EOFException here and is not
				// written.
				data.readFully(frame, 4, length - 4);
				// Frames before from are read and advance time, but they are not written.
				if (time >= from) {
					output.write(frame);
					frames++;
				}
				// Each frame adds its samples divided by the rate: 1152/44100 ≈ 0.0261 s, so ten
				// seconds is about 383 frames.
				time += (double) samples / sampleRate;
				data.readFully(header, 0, 3);
			}
		} catch (EOFException e) {
			// The file ended before the end of the range.
		} finally {
			// Closing data also closes the input stream beneath it. The output is closed even
			// after EOF, which flushes the frames already written.
			data.close();
			output.close();
		}
		// Counts only the frames written, so a range that lies past the end of the file gives 0.
		return frames;
	}
}
