/*
 * Serves as the start screen, showing the current song's title, artist and play state from the
 * bound playback service. The views refresh on the service's META_CHANGED broadcasts, when the
 * service connects and after each button press. Buttons send prev, play/pause or next to the
 * service, open MainActivity with a key naming a section, or open the cut files screen.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.music.player.mp3player.white.IMediaPlaybackService;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.cutter.Activity_trimmed;

/**
 * The player screen and the app's start: the current song with play/pause, previous and next,
 * and the ways into the library, the playlists, the settings and the cut files.
 */
public class MediaPlaybackActivity extends AppCompatActivity implements ServiceConnection {
	/**
	 * Non-null while this screen lives; MainActivity closes without it.
	 */
	public static MediaPlaybackActivity mediaPlaybackRunning = null;
	/**
	 * Stays null when onCreate stopped at the permission check, so onDestroy skips the unbind.
	 */
	private MusicUtils.ServiceToken serviceToken;

	private final BroadcastReceiver statusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateViews();
		}
	};

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// sService is null until the binding connects, so each command is guarded and a press
			// before then only refreshes the views.
			IMediaPlaybackService service = MusicUtils.sService;
			try {
				switch (v.getId()) {
					case R.id.btn_prev:
						if (service != null)
							service.prev();
						break;
					case R.id.btn_play:
						if (service != null && service.isPlaying())
							service.pause();
						else if (service != null)
							service.play();
						break;
					case R.id.btn_next:
						if (service != null)
							service.next();
						break;
					case R.id.btn_library:
						openMain(abyutils.openLib);
						break;
					case R.id.btn_playlists:
						openMain(abyutils.openPlaylist);
						break;
					case R.id.btn_settings:
						openMain(abyutils.openSettings);
						break;
					case R.id.btn_cut_files:
						startActivity(new Intent(MediaPlaybackActivity.this, Activity_trimmed.class));
						break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Runs after every click, so the labels catch up without waiting for the broadcast.
			updateViews();
		}
	};

	private void openMain(String key) {
		// The openkey extra tells MainActivity which section to open: library, playlists or
		// settings.
		startActivity(new Intent(this, MainActivity.class).putExtra(abyutils.openkey, key));
	}

	private void updateViews() {
		// With no service the title falls back to the "nothing playing" text, the artist is
		// cleared and the button reads play.
		String title = null, artist = null;
		boolean playing = false;
		try {
			if (MusicUtils.sService != null) {
				title = MusicUtils.sService.getTrackName();
				artist = MusicUtils.sService.getArtistName();
				playing = MusicUtils.sService.isPlaying();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_title)).setText(title != null ? title : getString(R.string.nothing_playing));
		((TextView) findViewById(R.id.txt_artist)).setText(artist);
		((Button) findViewById(R.id.btn_play)).setText(playing ? R.string.pause : R.string.play);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the check fails nothing else is set up, which onDestroy allows for.
		if (!abyutils.checkPermissionMarshmallow(this))
			return;
		mediaPlaybackRunning = this;
		setContentView(R.layout.act_player);
		for (int id : new int[]{R.id.btn_prev, R.id.btn_play, R.id.btn_next, R.id.btn_library,
				R.id.btn_playlists, R.id.btn_settings, R.id.btn_cut_files})
			findViewById(id).setOnClickListener(clickListener);
		serviceToken = MusicUtils.bindToService(this, this);
		// LocalBroadcastManager delivers only within this process, matching notifyChange in
		// MediaPlaybackService.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusListener,
				new IntentFilter(MediaPlaybackService.META_CHANGED));
		updateViews();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so destroying an older instance does not unset
		// a newer one.
		if (mediaPlaybackRunning == this)
			mediaPlaybackRunning = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusListener);
		if (serviceToken != null)
			MusicUtils.unbindFromService(serviceToken);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The updateViews in onCreate can run before the binding exists; this call fills in the
		// song once it does.
		updateViews();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
