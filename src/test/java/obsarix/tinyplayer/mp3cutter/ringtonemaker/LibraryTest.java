/*
 * Drives MainActivity's library screen through Robolectric. It covers the seven-page pager, the
 * recent and non-music pages, song row taps and menus, and toolbar search suggestions that open
 * the details pane. It also covers shuffle, quit, and the menu items that swap the container
 * fragment. Each test gets a fresh activity from setUp, and playback is checked through
 * MusicUtils.sService. The counts assume the three fixture songs. AppHost.idle is called after
 * each action, so views read afterwards reflect that action.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_lib_songs_list;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_library;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_playlist;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(null);
		main = AppHost.startMain(null);
	}

	private Fragment shown() {
		// The visible top-level page is whatever fragment sits in container_body.
		return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
	}

	private RecyclerView songs() {
		// Works only while Fragment_library is shown: the root view of its current pager page is
		// cast to a RecyclerView.
		return (RecyclerView) ((Fragment_library) shown()).getCurrentPagerFragment().getView();
	}

	/**
	 * Types the query into the toolbar's search box and picks one of the suggestions shown.
	 */
	private void pickSuggestion(String query, int row) throws Exception {
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		// The search box only exists once the search action view is expanded, so this step must
		// come before the lookup.
		toolbar.getMenu().findItem(R.id.action_search).expandActionView();
		AutoCompleteTextView box = (AutoCompleteTextView) toolbar.findViewById(R.id.search_src_text);
		box.setText(query);
		// Idle so the suggestion adapter fills before its count is checked.
		AppHost.idle();
		assertTrue(box.getAdapter().getCount() > row);
		// The listener is called directly with a null parent and view, so the handler has only the
		// position to work from.
		box.getOnItemClickListener().onItemClick(null, null, row, 0);
		AppHost.idle();
	}

	@Test
	public void libraryOpensWithSevenPagesAndTheSongsShown() {
		// Page 0 is the songs list and shows the three fixture songs.
		assertEquals(7, ((ViewPager) shown().getView()).getAdapter().getCount());
		assertTrue(((Fragment_library) shown()).getCurrentPagerFragment() instanceof Fragment_lib_songs_list);
		assertEquals(3, songs().getAdapter().getItemCount());
	}

	@Test
	public void recentPutsTheNewestFirstAndMiniSongsHoldTheAudioThatIsNotMusic() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Bell");
		// IS_MUSIC 0 keeps Bell off the music pages, and the test expects it on page 6 alone.
		values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
		main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		values.put(MediaStore.Audio.Media.TITLE, "Latest");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		// DATE_ADDED is in seconds, so a minute past now makes Latest the newest row.
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 60);
		main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// Restarts the activity so the pages query the provider again after the inserts.
		main = AppHost.startMain(null);
		ViewPager pager = (ViewPager) shown().getView();
		pager.setCurrentItem(5, false);
		AppHost.idle();
		assertEquals("Latest", ((TextView) songs().getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
		// Page 5 holds the three fixture songs plus Latest, but not Bell.
		assertEquals(4, songs().getAdapter().getItemCount());
		pager.setCurrentItem(6, false);
		AppHost.idle();
		assertEquals(1, songs().getAdapter().getItemCount());
		assertEquals("Bell", ((TextView) songs().getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void aTapOnASongPlaysThePageFromThatRow() throws Exception {
		// Tapping row 1 of three makes the whole page the queue, which plays from position 1.
		songs().getChildAt(1).performClick();
		AppHost.idle();
		assertEquals(3, MusicUtils.sService.getQueue().length);
		assertEquals(1, MusicUtils.sService.getQueuePosition());
		assertEquals("Morning Light", MusicUtils.sService.getTrackName());
	}

	@Test
	public void theRowMenuOpensTheSongActions() throws Exception {
		songs().getChildAt(0).findViewById(R.id.img_menu).performClick();
		// Item 0 of the row's popup plays that row's song.
		AppHost.clickPopupItem(0);
		assertEquals("Evening Tide", MusicUtils.sService.getTrackName());
	}

	@Test
	public void searchOpensAnAlbumInTheDetailsPaneAndBackClosesIt() throws Exception {
		// "First" matches an album whose details list holds two songs.
		pickSuggestion("First", 0);
		View details = main.findViewById(R.id.details_body);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerview_details)).getAdapter().getItemCount());
		assertEquals("First Hours", main.getSupportActionBar().getTitle());
		// Back is consumed while the pane is open. It hides the pane with INVISIBLE, not GONE.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.INVISIBLE, details.getVisibility());
	}

	@Test
	public void searchPlaysAChosenSong() throws Exception {
		pickSuggestion("Drive", 0);
		assertEquals("Night Drive", MusicUtils.sService.getTrackName());
	}

	@Test
	public void theShuffleRowPlaysAllSongsAlsoWhileRowsAreSelected() throws Exception {
		pickSuggestion("First", 0);
		((RecyclerView) main.findViewById(R.id.recyclerview_details)).getChildAt(0).performLongClick();
		main.findViewById(R.id.shuffle_all_holder).performClick();
		AppHost.idle();
		// The queue must equal getAllSongs element for element.
		assertArrayEquals(MusicUtils.getAllSongs(main), MusicUtils.sService.getQueue());
		assertTrue(MusicUtils.sService.isPlaying());
	}

	@Test
	public void quitPausesAndCloses() throws Exception {
		MusicUtils.playAll(main, MusicUtils.getAllSongs(main), 0);
		// Quit both pauses playback and finishes the activity.
		shadowOf(main).clickMenuItem(R.id.action_quit);
		assertFalse(MusicUtils.sService.isPlaying());
		assertTrue(main.isFinishing());
	}

	@Test
	public void openKeysAndTheMenuOpenThePagesEachAlone() {
		// Starting with the openPlaylist key opens the playlist page directly, under its own
		// title.
		main = AppHost.startMain(abyutils.openPlaylist);
		assertTrue(shown() instanceof Fragment_playlist);
		assertEquals(main.getString(R.string.playlist), main.getSupportActionBar().getTitle());
		// The test starts on settings so that each menu click below changes the page.
		main = AppHost.startMain(abyutils.openSettings);
		int[] items = {R.id.action_library, R.id.action_settings, R.id.action_playlist};
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			AppHost.idle();
			assertEquals(i == 0, shown() instanceof Fragment_library);
			// Settings is a framework PreferenceFragment, so it is looked up in
			// getFragmentManager, not the support manager. Together the three asserts demand that
			// exactly the clicked page is present.
			assertEquals(i == 1, main.getFragmentManager().findFragmentById(R.id.container_body) != null);
			assertEquals(i == 2, shown() instanceof Fragment_playlist);
		}
	}
}
