package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.providers.media.MediaProvider;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_library;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MediaPlaybackActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start, which a device would do: the media provider stand-in filled from
 * a folder of MP3 files copied under external storage, the storage permission granted, the real
 * playback service reached by bindService, and the player told how long each file plays. Its
 * device services below (media scanner, search service, equalizer) serve every run, listed in
 * robolectric.properties.
 */
public class AppHost {
	/** jaudiotagger's notes on Java's buffer internals say nothing of the files; held, as a level needs. */
	private static final Logger tagLogger = Logger.getLogger("org.jaudiotagger");

	/**
	 * Without a folder, the project's own small set of songs is written first.
	 */
	public static void setUp(File musicFolder) throws Exception {
		if (musicFolder == null) {
			musicFolder = Files.createTempDirectory("music").toFile();
			writeMp3(new File(musicFolder, "morning.mp3"), 10, "Morning Light", "Sol", "First Hours", "Folk");
			writeMp3(new File(musicFolder, "evening.mp3"), 12, "Evening Tide", "Sol", "First Hours", "Folk");
			writeMp3(new File(musicFolder, "drive.mp3"), 8, "Night Drive", "Ana Wires", "Road", "Electronic");
		}
		System.setProperty("robolectric.bindRealServices", "true");
		tagLogger.setLevel(Level.OFF);
		// Static state outlives each test's activities, as it would a process.
		MediaPlaybackActivity.mediaPlaybackRunning = null;
		MusicUtils.sService = null;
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
		IntentFilter scanRequests = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanRequests.addDataScheme("file");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MediaScanner.scanFile(context, new String[]{intent.getData().getPath()}, null, null);
			}
		}, scanRequests, Context.RECEIVER_EXPORTED);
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
	 * Runs what waits on the background loopers (the search box's filter), then on the main one.
	 */
	public static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != getMainLooper())
				shadowOf(looper).idle();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Clicks an item of the popup last shown (animatedPopUp).
	 */
	public static void clickPopupItem(int index) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView().findViewById(R.id.menu_container)).getChildAt(index).performClick();
		idle();
	}

	/**
	 * The launcher, then MainActivity with the open key (none when null), as the player screen
	 * opens it.
	 */
	public static MainActivity startMain(String openKey) {
		Robolectric.buildActivity(MediaPlaybackActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (openKey != null)
			intent.putExtra(abyutils.openkey, openKey);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The window manager shows the window, as a device's does.
		main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle();
		return main;
	}

	/**
	 * Turns the library's pager to a page and gives that page's fragment.
	 */
	public static Fragment page(MainActivity main, int index) {
		Fragment_library library = (Fragment_library) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
		((ViewPager) library.getView()).setCurrentItem(index, false);
		idle();
		return library.getCurrentPagerFragment();
	}

	/**
	 * An MP3 of silent frames (MPEG 1 layer III, 32 kbit/s, 44.1 kHz, mono) with the given tags.
	 */
	public static File writeMp3(File file, double seconds, String title, String artist, String album, String genre) throws Exception {
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = 0x10;
		frame[3] = (byte) 0xc4;
		OutputStream out = new FileOutputStream(file);
		for (int i = 0; i < seconds * 44100 / 1152; i++)
			out.write(frame);
		out.close();
		AudioFile audioFile = AudioFileIO.read(file);
		Tag tag = audioFile.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ARTIST, artist);
		tag.setField(FieldKey.ALBUM, album);
		tag.setField(FieldKey.GENRE, genre);
		audioFile.commit();
		return file;
	}

	/**
	 * Registers the file as the device's scanner would, and gives the player its length; a file
	 * that is gone leaves the store.
	 */
	public static Uri scan(File file) throws Exception {
		Uri song = MediaProvider.scan(RuntimeEnvironment.getApplication(), file);
		if (song == null)
			return null;
		int duration = (int) (new org.jaudiotagger.audio.mp3.MP3File(file).getMP3AudioHeader().getPreciseTrackLength() * 1000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
		return song;
	}

	/**
	 * The device's media scanner, which scans each path the app asks for.
	 */
	@Implements(MediaScannerConnection.class)
	public static class MediaScanner extends ShadowMediaScannerConnection {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			for (String path : paths) {
				try {
					scan(new File(path));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * The system's search service, which reads an activity's searchable XML.
	 */
	@Implements(SearchManager.class)
	public static class SearchService extends ShadowSearchManager {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName componentName) {
			Application app = RuntimeEnvironment.getApplication();
			try {
				return SearchableInfo.getActivityMetaData(app,
						app.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}

	/**
	 * The device's equalizer, five bands from 60 Hz to 15 kHz: Robolectric's knows no band levels,
	 * range or frequencies.
	 */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
			parameter = parameter.duplicate().order(ByteOrder.nativeOrder());
			switch (parameter.getInt(0)) {
				case Equalizer.PARAM_LEVEL_RANGE:
					value.putShort((short) -1500).putShort((short) 1500);
					break;
				case Equalizer.PARAM_BAND_LEVEL:
					value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
					break;
				case Equalizer.PARAM_CENTER_FREQ:
					value.putInt(60000 << 2 * parameter.getInt(4));
					break;
				default:
					return super.getDefaultParameter(parameter);
			}
			value.rewind();
			return Optional.of(value);
		}
	}
}
