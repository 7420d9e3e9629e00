/*
 * Runs playback through the IMediaPlaybackService binder, using a queue of media-store song ids,
 * an index into it and one MediaPlayer that playUri resets and prepares for each song.
 * setQueuePosition looks up a song's path, title and artist, then plays it. The completion
 * listener calls next so the queue advances on its own, and changes go out as META_CHANGED local
 * broadcasts. A preference listener turns the timer settings into a delayed pause on the handler.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.music.player.mp3player.white.IMediaPlaybackService;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;

/**
 * Plays a queue of media-store song ids with one MediaPlayer, going on to the next song at the
 * end of each.
 */
public class MediaPlaybackService extends Service {
	public static final boolean ismarshmallowLater = Build.VERSION.SDK_INT >= 23;
	/** Sent through the LocalBroadcastManager whenever the song or the play state changes. */
	public static final String META_CHANGED = "obsarix.tinyplayer.mp3cutter.ringtonemaker.metachanged";

	private final MediaPlayer player = new MediaPlayer();
	private long[] queue = new long[0];
	/**
	 * -1 means no queue song is current, both before anything is opened and while a lone file from
	 * openFile plays.
	 */
	private int position = -1;
	private String trackName, artistName;
	/**
	 * False from each reset until prepare succeeds; play, pause, isPlaying and next check it, so
	 * the player is only started or paused once prepared.
	 */
	private boolean prepared;
	private SharedPreferences prefs;
	private final Handler handler = new Handler();

	private final Runnable sleepRunnable = new Runnable() {
		@Override
		public void run() {
			binder.pause();
			// Clearing the flag fires timerListener, which finds nothing to cancel, and leaves the
			// timer reading as off.
			prefs.edit().putBoolean(abyutils.timeout_enabled, false).apply();
		}
	};

	/**
	 * The sleep timer: due time_out minutes after it is switched on; switching it off cancels it.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener timerListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!abyutils.timeout_enabled.equals(key) && !abyutils.time_out.equals(key))
				return;
			handler.removeCallbacks(sleepRunnable);
			// 60000L makes the product a long, so large minute counts cannot overflow an int: 45
			// minutes gives 2,700,000 ms.
			if (sharedPreferences.getBoolean(abyutils.timeout_enabled, false))
				handler.postDelayed(sleepRunnable, sharedPreferences.getInt(abyutils.time_out, 0) * 60000L);
		}
	};

	private final ServiceStub binder = new ServiceStub();

	private final class ServiceStub extends IMediaPlaybackService.Stub {
		@Override
		public void open(long[] list, int index) {
			queue = list.clone();
			setQueuePosition(index);
		}

		@Override
		public void enqueue(long[] list, int action) {
			// Example: queue [a,b,c] at position 0, with PLAY_NEXT and [x,y], gives at=1 and
			// [a,x,y,b,c], and the current song keeps its index. Any other action, or nothing
			// current, appends to the end.
			int at = action == MusicUtils.Defs.PLAY_NEXT && position >= 0 ? position + 1 : queue.length;
			long[] newQueue = new long[queue.length + list.length];
			System.arraycopy(queue, 0, newQueue, 0, at);
			System.arraycopy(list, 0, newQueue, at, list.length);
			System.arraycopy(queue, at, newQueue, at + list.length, queue.length - at);
			queue = newQueue;
			// With nothing current, enqueuing starts the first song.
			if (position < 0)
				setQueuePosition(0);
		}

		/**
		 * A song of the media store is played from the queue; any other file or uri alone.
		 */
		@Override
		public void openFile(String path) {
			// A media-store content URI gives its id directly, and a path is looked up; a negative
			// id means the store doesn't know it, so "/sdcard/a/song.ogg" then plays alone, titled
			// "song.ogg".
			long id = path.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
					? ContentUris.parseId(Uri.parse(path)) : MusicUtils.getIdFromPath(MediaPlaybackService.this, path);
			if (id >= 0) {
				open(new long[]{id}, 0);
				return;
			}
			queue = new long[0];
			position = -1;
			trackName = Uri.parse(path).getLastPathSegment();
			artistName = null;
			playUri(Uri.parse(path));
		}

		@Override
		public boolean isPlaying() {
			return prepared && player.isPlaying();
		}

		@Override
		public void play() {
			if (prepared) {
				player.start();
				notifyChange();
			} else if (queue.length > 0) {
				// Nothing is prepared, as after a failed prepare, so play reloads the current
				// queue song, or the first one when position is -1.
				setQueuePosition(Math.max(position, 0));
			}
		}

		@Override
		public void pause() {
			if (isPlaying()) {
				player.pause();
				notifyChange();
			}
		}

		@Override
		public void prev() {
			if (position > 0)
				setQueuePosition(position - 1);
		}

		/**
		 * At the end of the queue playback stops.
		 */
		@Override
		public void next() {
			if (position + 1 < queue.length) {
				setQueuePosition(position + 1);
			} else if (prepared) {
				// The completion listener lands here after the last song, so the queue ends paused
				// instead of wrapping round.
				player.pause();
				notifyChange();
			}
		}

		@Override
		public long[] getQueue() {
			return queue.clone();
		}

		@Override
		public int getQueuePosition() {
			return position;
		}

		@Override
		public void setQueuePosition(int index) {
			if (index < 0 || index >= queue.length)
				return;
			// DATA, TITLE and ARTIST are read below by indexes 0, 1 and 2.
			position = index;
			Cursor c = getContentResolver().query(
					ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queue[index]),
					new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
					null, null, null);
			if (c == null)
				return;
			if (c.moveToFirst()) {
				trackName = c.getString(1);
				artistName = c.getString(2);
				playUri(Uri.parse(c.getString(0)));
			}
			c.close();
		}

		/**
		 * The current song keeps playing wherever it moves.
		 */
		@Override
		public void moveQueueItem(int from, int to) {
			if (from < 0 || to < 0 || from >= queue.length || to >= queue.length)
				return;
			long id = queue[from];
			// Example: [a,b,c,d] at position 2, moving 0 to 3, shifts b, c and d left and puts a
			// last, giving [b,c,d,a]; position drops to 1, still on c.
			if (from < to)
				System.arraycopy(queue, from + 1, queue, from, to - from);
			else
				System.arraycopy(queue, to, queue, to + 1, from - to);
			queue[to] = id;
			if (position == from)
				position = to;
			else if (from < position && position <= to)
				position--;
			else if (to <= position && position < from)
				position++;
			notifyChange();
		}

		/**
		 * Removing the current song plays the one that takes its place, if any.
		 */
		@Override
		public int removeTrack(int index) {
			if (index < 0 || index >= queue.length)
				return 0;
			long[] newQueue = new long[queue.length - 1];
			System.arraycopy(queue, 0, newQueue, 0, index);
			System.arraycopy(queue, index + 1, newQueue, index, newQueue.length - index);
			queue = newQueue;
			if (index < position) {
				position--;
			} else if (index == position) {
				// Example: [a,b,c] playing b: removing index 1 gives [a,c] and plays c at index 1.
				// Removing the last song while it plays leaves position past the end, which stops
				// playback.
				if (position < queue.length) {
					setQueuePosition(position);
				} else {
					position = -1;
					prepared = false;
					player.reset();
					trackName = artistName = null;
				}
			}
			notifyChange();
			return 1;
		}

		@Override
		public long getAudioId() {
			return position >= 0 ? queue[position] : -1;
		}

		@Override
		public String getTrackName() {
			return trackName;
		}

		@Override
		public String getArtistName() {
			return artistName;
		}

		@Override
		public int getAudioSessionId() {
			return player.getAudioSessionId();
		}
	}

	private void playUri(Uri uri) {
		try {
			// setDataSource needs an idle player, so reset comes first; prepare is synchronous and
			// blocks the calling thread until the source is ready.
			player.reset();
			prepared = false;
			player.setDataSource(this, uri);
			player.prepare();
			prepared = true;
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyChange();
	}

	private void notifyChange() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(META_CHANGED));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When a lone file ends, the queue is empty and next only pauses.
				binder.next();
			}
		});
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences keeps only a weak reference to listeners, so timerListener is held in
		// a field to stay registered.
		prefs.registerOnSharedPreferenceChangeListener(timerListener);
	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(timerListener);
		handler.removeCallbacks(sleepRunnable);
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
