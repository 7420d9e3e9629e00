/*
 * Drives the library's album, artist, genre, playlist and folder screens through MainActivity over
 * the three songs AppHost writes. These are two Folk songs by Sol on First Hours, and Night Drive
 * by Ana Wires on Road, tagged Electronic. Each test gets a fresh host and activity from setUp and
 * opens a page with AppHost.page or a start key. It then clicks rows or their popup menus and
 * checks either the text shown or what MusicUtils.sService now plays or queues.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_lib_folder_list;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(null);
		main = AppHost.startMain(null);
	}

	/**
	 * Runs pending work before looking, then requires the details pane to be visible, so a tap
	 * that failed to open it fails here rather than on a stale list.
	 */
	private RecyclerView details() {
		AppHost.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.details_body).getVisibility());
		return (RecyclerView) main.findViewById(R.id.recyclerview_details);
	}

	/**
	 * Reads a bound child view, so the row must be attached on screen; row is a child index, not
	 * an adapter position.
	 */
	private String text(RecyclerView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void albumsShowInAGridAndATapOpensTheAlbumsSongs() {
		RecyclerView albums = (RecyclerView) AppHost.page(main, 1).getView();
		// The grid has two columns, and the album rows come as First Hours, then Road.
		assertEquals(2, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
		assertEquals("First Hours", text(albums, 0, R.id.txt_album));
		assertEquals("Road", text(albums, 1, R.id.txt_album));
		albums.getChildAt(0).performClick();
		// First Hours holds morning and evening, hence two rows and the album name as the title.
		assertEquals(2, details().getAdapter().getItemCount());
		assertEquals("First Hours", main.getSupportActionBar().getTitle());
	}

	@Test
	public void artistsShowTheirTracksAndTheMenuPlaysTheirSongs() throws Exception {
		RecyclerView artists = (RecyclerView) AppHost.page(main, 2).getView();
		assertEquals("Sol", text(artists, 1, R.id.txt_artist));
		assertEquals("2 tracks", text(artists, 1, R.id.txt_no_track));
		// Row 0 is the artist other than Sol, so item 0 of its menu, which plays its songs, makes
		// Night Drive the current track.
		artists.getChildAt(0).findViewById(R.id.img_menu).performClick();
		AppHost.clickPopupItem(0);
		assertEquals("Night Drive", MusicUtils.sService.getTrackName());
		artists.getChildAt(1).performClick();
		assertEquals("Sol", text(details(), 1, R.id.txt_subtitle));
	}

	@Test
	public void genresOpenTheirMembersAndTheMenuQueuesThem() throws Exception {
		RecyclerView genres = (RecyclerView) AppHost.page(main, 3).getView();
		assertEquals("Folk", text(genres, 1, R.id.txt_genre));
		genres.getChildAt(1).findViewById(R.id.img_menu).performClick();
		// Item 1 of Folk's menu queues its songs, and the check expects exactly Folk's two songs
		// in the queue.
		AppHost.clickPopupItem(1);
		assertEquals(2, MusicUtils.sService.getQueue().length);
		genres.getChildAt(0).performClick();
		// Row 0 is the other genre, Electronic, whose only song is Night Drive.
		assertEquals("Night Drive", text(details(), 0, R.id.txt_title));
	}

	@Test
	public void playlistsOpenTheirSongsByTheSongsIds() throws Exception {
		long[] songs = MusicUtils.getAllSongs(main);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, "Mix");
		Uri playlist = main.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(playlist));
		// Members are inserted in the reverse of the songs' order (songs[2] at play order 0,
		// songs[1] at 1), so a list returned in id order instead of play order would fail the
		// checks below.
		for (int i = 0; i < 2; i++) {
			values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[2 - i]);
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
			main.getContentResolver().insert(members, values);
		}
		// A new MainActivity is started with the playlist open key, so container_body holds the
		// playlists list rather than the library pager.
		main = AppHost.startMain(abyutils.openPlaylist);
		RecyclerView playlists = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
		assertEquals("Mix", text(playlists, 0, R.id.txt_playlist));
		playlists.getChildAt(0).findViewById(R.id.img_menu).performClick();
		AppHost.clickPopupItem(0);
		// Item 0 of the playlist's menu queues it in play order.
		assertArrayEquals(new long[]{songs[2], songs[1]}, MusicUtils.sService.getQueue());
		playlists.getChildAt(0).performClick();
		RecyclerView details = details();
		assertEquals(songs[2], details.getAdapter().getItemId(0));
		assertEquals(songs[1], details.getAdapter().getItemId(1));
	}

	@Test
	public void foldersGoDownAndUpPinAHomeAndPlayFiles() throws Exception {
		Fragment_lib_folder_list folders = (Fragment_lib_folder_list) AppHost.page(main, 4);
		RecyclerView list = (RecyclerView) folders.getView();
		// Row 0 is "...", the link up a level; row 1 is the Music folder that AppHost copied the
		// songs into.
		assertEquals("...", text(list, 0, R.id.txt_title));
		assertEquals("Music", text(list, 1, R.id.txt_title));
		list.getChildAt(1).performClick();
		AppHost.idle();
		// Inside Music the list shows the up link plus the three MP3 files, with drive.mp3 first
		// among them.
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("drive.mp3", text(list, 1, R.id.txt_title));
		list.getChildAt(1).performClick();
		assertEquals("Night Drive", MusicUtils.sService.getTrackName());

		// Pinning while inside Music stores that folder's path as key_folder_home.
		list.getChildAt(0).findViewById(R.id.img_sticky).performClick();
		String music = Environment.getExternalStorageDirectory().getPath() + "/Music";
		assertEquals(music, PreferenceManager.getDefaultSharedPreferences(main).getString("key_folder_home", null));
		// Back inside a folder goes up one level and is consumed, so onKeyDown returns true and
		// Music shows again as a row.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppHost.idle();
		assertEquals("Music", text(list, 1, R.id.txt_title));
		// The home button returns to the pinned Music folder.
		list.getChildAt(0).findViewById(R.id.img_home).performClick();
		AppHost.idle();
		assertEquals("drive.mp3", text(list, 1, R.id.txt_title));
	}
}
