package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start, which a device would do: the media provider stand-in filled from
 * a folder of MP3 files copied under external storage, the storage permission granted, the real
 * playback service reached by bindService, and the player told how long each file plays.
 */
public class AppHost {
	public static final File defaultMusic = new File("src/test/resources/music");

	public static void setUp(File musicFolder) throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Background work runs at once; its results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		File[] files = musicFolder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (!file.getName().toLowerCase().endsWith(".mp3"))
				continue;
			File copy = new File(music, file.getName());
			FileUtils.copyFile(file, copy);
			scan(copy);
		}
	}

	/**
	 * Registers the file as the device's scanner would, and gives the player its length.
	 */
	public static void scan(File file) throws Exception {
		MediaProvider.scan(RuntimeEnvironment.getApplication(), file);
		int duration = (int) (new org.jaudiotagger.audio.mp3.MP3File(file).getMP3AudioHeader().getPreciseTrackLength() * 1000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}
}
