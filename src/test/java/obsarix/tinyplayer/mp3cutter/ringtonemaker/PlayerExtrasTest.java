/*
 * Covers the player features reached from MainActivity's menu. These are the sort settings, the
 * choice between the system effects panel and the built-in EqualizerActivity, the equalizer's band
 * bars, the sleep timer, and the now-playing queue in ActivityTrack. setUp gives each test a fresh
 * MainActivity. Tests that need playback start it through MusicUtils.playAll. Timed behaviour is
 * driven by advancing the main looper's clock rather than by waiting.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.ActivityTrack;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.equalizer.EqualizerActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.TuchInterceptr;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.VerticalSeekBar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(null);
		main = AppHost.startMain(null);
	}

	private String firstRow(int page, int textId) {
		// Reads a text view in the first row of the given library page. The page's root must be a
		// RecyclerView with at least one row laid out.
		return ((TextView) ((RecyclerView) AppHost.page(main, page).getView()).getChildAt(0).findViewById(textId)).getText().toString();
	}

	@Test
	public void theSettingsOrderTheSongsAlbumsAndArtists() {
		main = AppHost.startMain(abyutils.openSettings);
		android.preference.PreferenceFragment settings = (android.preference.PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.container_body);
		((android.preference.ListPreference) settings.findPreference(abyutils.songsort)).setValue("artist");
		((android.preference.ListPreference) settings.findPreference(abyutils.albumsort)).setValue("artist");
		((android.preference.ListPreference) settings.findPreference(abyutils.artistsort)).setValue("number_of_tracks DESC");
		// A new activity is started so the pages query again with the stored sort values.
		main = AppHost.startMain(null);
		// Each page follows its own key: songs by artist, albums by artist, and artists by track
		// count, highest first.
		assertEquals("Night Drive", firstRow(0, R.id.txt_title));
		assertEquals("Road", firstRow(1, R.id.txt_album));
		assertEquals("Sol", firstRow(2, R.id.txt_artist));
	}

	@Test
	public void theSystemPanelOpensWhenChosenAndASecondCancelTurnsItOff() {
		// The system-equalizer preference routes the menu item to the platform effects panel.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(abyutils.key_systemeq, true).apply();
		ResolveInfo panel = new ResolveInfo();
		panel.activityInfo = new ActivityInfo();
		panel.activityInfo.packageName = "android.fx";
		panel.activityInfo.name = "Panel";
		// Registers a handler for the panel intent, since without one the intent could not
		// resolve.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
		// Two cancelled results in a row lead to the eq_error toast and a cleared key_systemeq.
		for (int i = 0; i < 2; i++) {
			shadowOf(main).clickMenuItem(R.id.action_equalizer);
			Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, request.getAction());
			shadowOf(main).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
		}
		assertEquals(main.getString(R.string.eq_error), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(abyutils.key_systemeq, true));
		// With the preference off, the same menu item opens the built-in EqualizerActivity.
		shadowOf(main).clickMenuItem(R.id.action_equalizer);
		assertEquals(EqualizerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEqualizerShowsABarABandEachWithItsFrequencyAndABarSetsItsBand() {
		MusicUtils.playAll(main, MusicUtils.getAllSongs(main), 0);
		shadowOf(main).clickMenuItem(R.id.action_equalizer);
		EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppHost.idle();
		// The activity's private equalizer field is read so band levels can be compared with what
		// the bar sets.
		Equalizer equalizer = ReflectionHelpers.getField(activity, "equalizer");
		ViewGroup bands = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// One child per band. Each child is a column with the bar at index 0 and the frequency
		// label at index 1, and five bands are expected.
		assertEquals(5, bands.getChildCount());
		Set<String> labels = new HashSet<>();
		for (int i = 0; i < bands.getChildCount(); i++)
			labels.add(((TextView) ((ViewGroup) bands.getChildAt(i)).getChildAt(1)).getText().toString());
		// A set drops duplicates, so size 5 means five distinct frequency labels.
		assertEquals(5, labels.size());
		VerticalSeekBar bar = (VerticalSeekBar) ((ViewGroup) bands.getChildAt(1)).getChildAt(0);
		// Touching at y 0, the top of the vertical bar, must set band 1 to the maximum of
		// getBandLevelRange.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 0, 0));
		assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel((short) 1));
	}

	private void setTimer(int button) {
		// playAll plus three appends of every song gives 3 + 3 × 3 = 12 entries. Playback
		// therefore outlasts the 61 seconds advanced below rather than stopping on its own.
		long[] songs = MusicUtils.getAllSongs(main);
		MusicUtils.playAll(main, songs, 0);
		for (int i = 0; i < 3; i++)
			MusicUtils.addToCurrentPlaylist(main, songs, 3);
		shadowOf(main).clickMenuItem(R.id.action_timer);
		AppHost.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Any other button reopens the dialog with the timer armed and presses that button;
		// negative is expected to turn the timer off.
		if (button != DialogInterface.BUTTON_POSITIVE) {
			shadowOf(main).clickMenuItem(R.id.action_timer);
			AppHost.idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			AppHost.idle();
		}
		// Advances the clock just past one minute, where the timer set above falls due.
		shadowOf(getMainLooper()).idleFor(61, TimeUnit.SECONDS);
	}

	@Test
	public void theTimerPausesPlaybackWhenDue() throws Exception {
		setTimer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(MusicUtils.sService.isPlaying());
	}

	@Test
	public void aTimerTurnedOffDoesNotPause() throws Exception {
		setTimer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(MusicUtils.sService.isPlaying());
	}

	@Test
	public void theQueuePlaysMovesAndRemovesFromTheNowPlayingList() throws Exception {
		long[] songs = MusicUtils.getAllSongs(main);
		MusicUtils.playAll(main, songs, 0);
		// Now-playing opens ActivityTrack with the playlist extra now_play_bottom.
		shadowOf(main).clickMenuItem(R.id.action_nowplaying);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("now_play_bottom", intent.getStringExtra("playlist"));
		ActivityTrack track = Robolectric.buildActivity(ActivityTrack.class, intent).setup().get();
		AppHost.idle();
		TuchInterceptr list = (TuchInterceptr) track.findViewById(R.id.list_queue);
		assertEquals(3, list.getCount());
		// Clicking row 2 plays that queue entry.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(songs[2], MusicUtils.sService.getAudioId());
		// The drop listener is called directly. Dropping 0 at 2 turns [0,1,2] into [1,2,0].
		ReflectionHelpers.<TuchInterceptr.DropListener>getField(list, "dropListener").drop(0, 2);
		assertArrayEquals(new long[]{songs[1], songs[2], songs[0]}, MusicUtils.sService.getQueue());
		// A horizontal drag across row 1, from x 10 to width − 10, removes that row. [1,2,0] loses
		// songs[2], and the list count follows to 2.
		int y = list.getChildAt(1).getTop() + 10;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
		AppHost.idle();
		assertArrayEquals(new long[]{songs[1], songs[0]}, MusicUtils.sService.getQueue());
		assertEquals(2, list.getCount());
	}
}
