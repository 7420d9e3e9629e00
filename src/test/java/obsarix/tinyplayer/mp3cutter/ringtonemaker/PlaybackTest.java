/*
 * Exercises playback through MusicUtils and its service. It covers the storage-permission round
 * trip for MediaPlaybackActivity, the player's title and buttons, playAll with auto-advance, queue
 * inserts, moves and removals, and the package check. launch builds the activity and then reads
 * the library ids into songs, so any test that indexes songs must call it first. songs holds the
 * ids in getAllSongs order, and the tests index three of them.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.music.player.mp3player.white.IMediaPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Activity_permission;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MediaPlaybackActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private long[] songs;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(null);
	}

	private MediaPlaybackActivity launch() {
		// setup drives the activity through create, start and resume. The idle afterwards runs
		// work queued during startup before the service is used.
		MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
		AppHost.idle();
		// The ids are read after the activity is up; each later index refers to this order.
		songs = MusicUtils.getAllSongs(app);
		return player;
	}

	@Test
	public void launcherAsksForStorageThenComesBack() {
		// With storage denied, the player must finish at once, leave mediaPlaybackRunning null and
		// start Activity_permission.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
		assertTrue(player.isFinishing());
		assertNull(MediaPlaybackActivity.mediaPlaybackRunning);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_permission.class.getName(), ask.getComponent().getClassName());
		// The request code travels as what_permission, and the grant below reuses the same code.
		assertEquals(2424, ask.getIntExtra("what_permission", 0));

		Activity_permission permission = Robolectric.buildActivity(Activity_permission.class, ask).setup().get();
		// Granting relaunches MediaPlaybackActivity and finishes the permission screen.
		permission.onRequestPermissionsResult(2424, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(MediaPlaybackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(permission.isFinishing());
	}

	@Test
	public void launcherShowsTheSongPlayingAndItsControlsWork() throws Exception {
		MediaPlaybackActivity player = launch();
		assertNotNull(MediaPlaybackActivity.mediaPlaybackRunning);
		// Starting at index 1 means next moves to songs[2].
		MusicUtils.playAll(player, songs, 1);
		AppHost.idle();
		TextView title = (TextView) player.findViewById(R.id.txt_title);
		assertEquals(MusicUtils.sService.getTrackName(), title.getText().toString());
		// Next advances the queue, and the title view follows the service's track name.
		player.findViewById(R.id.btn_next).performClick();
		AppHost.idle();
		assertEquals(songs[2], MusicUtils.sService.getAudioId());
		assertEquals(MusicUtils.sService.getTrackName(), title.getText().toString());
		// With a song playing, btn_play pauses.
		player.findViewById(R.id.btn_play).performClick();
		assertFalse(MusicUtils.sService.isPlaying());
	}

	@Test
	public void playAllPlaysFromThePositionAndGoesOnAtTheEnd() throws Exception {
		launch();
		IMediaPlaybackService service = MusicUtils.sService;
		MusicUtils.playAll(app, songs, 1);
		assertTrue(service.isPlaying());
		assertEquals(songs[1], service.getAudioId());
		// Thirteen seconds of looper time is enough for the current track to end; playback then
		// goes on with the next id.
		shadowOf(getMainLooper()).idleFor(13, TimeUnit.SECONDS);
		assertEquals(songs[2], service.getAudioId());
		assertTrue(service.isPlaying());
		// Next from the last entry stops playback instead of wrapping.
		service.next();
		assertFalse(service.isPlaying());
		// Prev from there goes back to songs[1].
		service.prev();
		assertEquals(songs[1], service.getAudioId());
		MusicUtils.pause();
		assertFalse(service.isPlaying());
	}

	@Test
	public void addToCurrentPlaylistPutsNextAfterTheCurrentSongAndLastAtTheEnd() throws Exception {
		launch();
		MusicUtils.playAll(app, new long[]{songs[0], songs[1]}, 0);
		// Mode 2 inserts right after the current position: [0,1] becomes [0,2,1].
		MusicUtils.addToCurrentPlaylist(app, new long[]{songs[2]}, 2);
		// Mode 3 appends at the end, giving [0,2,1,0]. The current position stays at 0.
		MusicUtils.addToCurrentPlaylist(app, new long[]{songs[0]}, 3);
		assertArrayEquals(new long[]{songs[0], songs[2], songs[1], songs[0]}, MusicUtils.sService.getQueue());
		assertEquals(0, MusicUtils.sService.getQueuePosition());
	}

	@Test
	public void theCurrentSongKeepsPlayingThroughMovesAndRemovalsOfTheQueue() throws Exception {
		launch();
		IMediaPlaybackService service = MusicUtils.sService;
		// Mode 3 on an empty queue fills it with every song and starts playback.
		MusicUtils.addToCurrentPlaylist(app, songs, 3);
		assertTrue(service.isPlaying());
		// Moving the current entry from 0 to 1 keeps it current, so the position follows to 1. The
		// queue is now [1,0,2].
		service.moveQueueItem(0, 1);
		assertEquals(1, service.getQueuePosition());
		// Removing index 0 (songs[1]) shifts the current songs[0] down to position 0; it keeps
		// playing.
		service.removeTrack(0);
		assertEquals(songs[0], service.getAudioId());
		// Removing the current track moves on to the entry that slides into its place, songs[2],
		// and playback continues.
		service.removeTrack(0);
		assertEquals(songs[2], service.getAudioId());
		assertTrue(service.isPlaying());
		// Removing the last entry empties the queue. Playback stops and the audio id reads -1.
		service.removeTrack(0);
		assertFalse(service.isPlaying());
		assertEquals(-1, service.getAudioId());
	}

	@Test
	public void isappsathyamTakesOnlyTheAppsOwnPackage() {
		assertTrue(MusicUtils.isappsathyam(app));
		// Only getPackageName differs in this wrapper, and that alone must make the check fail.
		assertFalse(MusicUtils.isappsathyam(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.example.copy";
			}
		}));
	}
}
