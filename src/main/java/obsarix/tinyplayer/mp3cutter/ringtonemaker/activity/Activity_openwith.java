/*
 * Plays the audio named in the intent through the playback service and then opens the player
 * screen. The work waits for the binding, so it runs in onServiceConnected rather than in
 * onCreate.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;

/**
 * The target for viewing audio: plays the given file or uri through the service, then shows the
 * player screen.
 */
public class Activity_openwith extends AppCompatActivity implements ServiceConnection {
	private MusicUtils.ServiceToken serviceToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself receives the connection callback, which carries out the play
		// request.
		serviceToken = MusicUtils.bindToService(this, this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Uri uri = getIntent().getData();
		try {
			// A file uri is passed as a plain path; any other scheme goes as the whole uri string.
			if (uri != null)
				MusicUtils.sService.openFile("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The player screen opens even when the intent carries no data. The activity then
		// finishes, and onDestroy unbinds.
		startActivity(new Intent(this, MediaPlaybackActivity.class));
		finish();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	protected void onDestroy() {
		if (serviceToken != null)
			MusicUtils.unbindFromService(serviceToken);
		super.onDestroy();
	}
}
