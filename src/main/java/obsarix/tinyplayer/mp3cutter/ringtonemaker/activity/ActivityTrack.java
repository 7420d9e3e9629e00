/*
 * Binds to the playback service and shows its queue as a list of titles, rebuilt when the
 * connection comes up and on each META_CHANGED broadcast. Taps, drags and removals on the list go
 * straight to the service by row index, which equals the queue index because the rows are built in
 * queue order. The listeners call MusicUtils.sService directly, so the service must be connected
 * before any row is touched.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.TuchInterceptr;

/**
 * The now-playing queue (ACTION_EDIT with "playlist" = "now_play_bottom"): a tap plays that song,
 * a drag from the row's left moves it, and a slide to the right takes it out of the queue.
 */
public class ActivityTrack extends AppCompatActivity implements ServiceConnection {
	private MusicUtils.ServiceToken serviceToken;
	private TuchInterceptr list;

	/**
	 * Any META_CHANGED broadcast rebuilds the whole list.
	 */
	private final BroadcastReceiver statusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list reads its remove mode when made: 1, a slide to the right removes the song.
		getSharedPreferences("Music", MODE_PRIVATE).edit().putInt("deletemode", 1).apply();
		setContentView(R.layout.act_track);
		list = (TuchInterceptr) findViewById(R.id.list_queue);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The row position is used as the queue index, which holds because refresh
					// lists the queue in order.
					MusicUtils.sService.setQueuePosition(position);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		list.setDropListener(new TuchInterceptr.DropListener() {
			@Override
			public void drop(int from, int to) {
				try {
					// The service moves the item; the rows follow when the next refresh rebuilds
					// them.
					MusicUtils.sService.moveQueueItem(from, to);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		list.setRemoveListener(new TuchInterceptr.RemoveListener() {
			@Override
			public void remove(int which) {
				try {
					MusicUtils.sService.removeTrack(which);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		// Binding comes last, after the list and its listeners exist, because onServiceConnected
		// calls refresh.
		serviceToken = MusicUtils.bindToService(this, this);
		LocalBroadcastManager.getInstance(this).registerReceiver(statusListener,
				new IntentFilter(MediaPlaybackService.META_CHANGED));
	}

	/**
	 * Lists the queue's titles, in its order.
	 */
	private void refresh() {
		ArrayList<String> titles = new ArrayList<>();
		try {
			// Each queue id is looked up on its own, so a queue of n songs makes n queries.
			for (long id : MusicUtils.sService.getQueue()) {
				Cursor c = MusicUtils.querySongs(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
				// Column 1 is the title in querySongs' column order. A song missing from the store
				// shows as an empty row, which keeps rows aligned with queue positions.
				titles.add(c.moveToFirst() ? c.getString(1) : "");
				c.close();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// A new adapter replaces the old one on each refresh.
		list.setAdapter(new ArrayAdapter<>(this, R.layout.row_queue, R.id.txt_title, titles));
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		refresh();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The screen closes when the service goes away.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters and unbinds before the activity is torn down, so no broadcast or callback
		// reaches a destroyed screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusListener);
		if (serviceToken != null)
			MusicUtils.unbindFromService(serviceToken);
		super.onDestroy();
	}
}
