/*
 * Shows one vertical slider per band of an Equalizer attached to the playback service's audio
 * session, and each slider sets its band's level. onCreate only binds to the service; the whole
 * layout is built in onServiceConnected, because the session id is read from MusicUtils.sService
 * at that point, and onDestroy unbinds. If the Equalizer cannot be created, the activity closes
 * without showing anything.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.equalizer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.VerticalSeekBar;

/**
 * The built-in equalizer: one vertical bar a band of an Equalizer on the service's audio session.
 */
public class EqualizerActivity extends AppCompatActivity implements ServiceConnection {
	private MusicUtils.ServiceToken serviceToken;
	private Equalizer equalizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceToken = MusicUtils.bindToService(this, this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// Priority 0 on the service's session id; any exception here, including one from a
			// null sService, lands in the catch below.
			equalizer = new Equalizer(0, MusicUtils.sService.getAudioSessionId());
			equalizer.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		final short minLevel = equalizer.getBandLevelRange()[0], maxLevel = equalizer.getBandLevelRange()[1];
		LinearLayout bands = new LinearLayout(this);
		for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
			final short thisBand = band;
			LinearLayout column = new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setGravity(Gravity.CENTER_HORIZONTAL);
			VerticalSeekBar bar = new VerticalSeekBar(this);
			// A seek bar runs from zero, so levels are shifted by minLevel: a range of -1500 to
			// 1500 gives a bar of 0..3000, and a band at level 0 starts at progress 1500.
			bar.setMax(maxLevel - minLevel);
			bar.setProgress(equalizer.getBandLevel(band) - minLevel);
			// The listener is attached after setProgress, so placing the initial position does not
			// write a level back; on later moves it adds minLevel back to get the band level.
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			column.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
			TextView frequency = new TextView(this);
			// getCenterFreq reports milliHertz, so integer division by 1000 gives whole Hz: 60000
			// becomes "60 Hz".
			frequency.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
			column.addView(frequency);
			bands.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		setContentView(bands);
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
