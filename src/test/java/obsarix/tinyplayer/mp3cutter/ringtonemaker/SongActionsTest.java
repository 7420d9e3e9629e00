/*
 * Tests the per-song actions in MainActivity's details pane. These are queue items, add to
 * playlist, share, delete, set as ringtone, details and tag editing, artwork replacement, and the
 * action mode for selected rows. setUp loads every song sorted by title into the pane, so songs[i]
 * is the song in details row i. popup opens a row's menu and clicks an item by its position. File
 * effects are checked by reading the tags back with jaudiotagger, and provider rows through the
 * ContentResolver.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Activity_delete;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_library;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.MusicMetaData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
	private MainActivity main;
	/** The songs by title: Evening Tide, Morning Light, Night Drive. */
	private long[] songs;
	private RecyclerView details;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(null);
		main = AppHost.startMain(null);
		// Sorting by title fixes the row order that the indexes rely on.
		Cursor cursor = MusicUtils.querySongs(main, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, "title");
		songs = MusicUtils.getSongsIdsFromCursor(main, cursor);
		// Opens the details pane on this cursor under the title All.
		main.fillDetaildata(cursor, "All");
		AppHost.idle();
		details = (RecyclerView) main.findViewById(R.id.recyclerview_details);
	}

	private void popup(int row, int item) {
		details.getChildAt(row).findViewById(R.id.img_menu).performClick();
		AppHost.clickPopupItem(item);
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String path(long id) {
		// Returns the DATA path for the id, or null once the provider row is gone.
		Cursor c = main.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}

	@Test
	public void playNextAddToQueueAndAddAllChangeTheQueue() throws Exception {
		// Item 0 on row 0 makes the whole pane the queue.
		popup(0, 0);
		assertArrayEquals(songs, MusicUtils.sService.getQueue());
		popup(2, 1);
		popup(1, 2);
		popup(0, 3);
		// Trace: the queue starts as [0,1,2] playing 0. Play next for row 2 inserts after the
		// current entry, giving [0,2,1,2]. Add to queue for row 1 appends, giving [0,2,1,2,1]. Add
		// all from row 0 appends the pane's three songs.
		assertArrayEquals(new long[]{songs[0], songs[2], songs[1], songs[2], songs[1], songs[0], songs[1], songs[2]},
				MusicUtils.sService.getQueue());
	}

	@Test
	public void addToPlaylistCreatesOneThenAddsToIt() {
		popup(1, 4);
		// Row 0 of the chooser leads to the create dialog here.
		dialog().getListView().performItemClick(null, 0, 0);
		AppHost.idle();
		AlertDialog create = dialog();
		TextView ok = (TextView) create.findViewById(R.id.btn_ok);
		// OK stays disabled until a name is typed.
		assertFalse(ok.isEnabled());
		((EditText) create.findViewById(R.id.playlist_name)).setText("Road trip");
		assertTrue(ok.isEnabled());
		ok.performClick();
		popup(2, 4);
		dialog().getListView().performItemClick(null, 0, 0);
		// Playlist id 1 is read back as the one created above, and it holds the songs of rows 1
		// and 2 in that order.
		Cursor c = MusicUtils.querySongs(main, MediaStore.Audio.Playlists.Members.getContentUri("external", 1), null, null, null);
		assertArrayEquals(new long[]{songs[1], songs[2]}, MusicUtils.getSongsIdsFromCursor(main, c));
		c.close();
	}

	@Test
	public void sendSharesTheSongsUri() {
		popup(0, 5);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs[0]),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private RecyclerView songsPage() {
		return (RecyclerView) ((Fragment_library) main.getSupportFragmentManager()
				.findFragmentById(R.id.container_body)).getCurrentPagerFragment().getView();
	}

	@Test
	public void deleteAsksThenRemovesFileAndRowAndThePaneAndThePageUnderItReload() throws Exception {
		String path = path(songs[1]);
		popup(1, 6);
		// Delete goes through Activity_delete, started for a result.
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		// getActivityInfo throws if the component is not declared, so this also checks the
		// manifest entry.
		main.getPackageManager().getActivityInfo(ask.getComponent(), 0);
		Activity_delete confirm = Robolectric.buildActivity(Activity_delete.class, ask).setup().get();
		assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Morning Light"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Confirming removes both the file and the provider row and sets RESULT_OK.
		assertFalse(new File(path).exists());
		assertNull(path(songs[1]));
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// Passing the result back to MainActivity reloads the pane to two rows.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		AppHost.idle();
		assertEquals(2, details.getAdapter().getItemCount());
		// Back closes the pane, and the songs page below has also reloaded to two rows.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(2, songsPage().getAdapter().getItemCount());
	}

	@Test
	public void setAsRingtoneMakesTheSongTheDefaultRingtone() {
		popup(2, 8);
		// The default ringtone becomes the content URI built from the song's id.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs[2]),
				RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void detailsShowTheSongAndItsFormWritesTheTags() throws Exception {
		popup(1, 9);
		String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
		// "0:10" is the song's length shown as m:ss.
		assertTrue(message.contains("Morning Light") && message.contains("0:10"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		AlertDialog form = dialog();
		// Child 0 of the form is the title field and child 3 is the year field.
		ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.custom)).getChildAt(0);
		assertEquals("Year", ((EditText) fields.getChildAt(3)).getHint().toString());
		((EditText) fields.getChildAt(0)).setText("Dawn");
		((EditText) fields.getChildAt(3)).setText("2020");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		// The new title and year are written into the file, and the artist is left as it was.
		org.jaudiotagger.tag.Tag tag = AudioFileIO.read(new File(path(songs[1]))).getTag();
		assertEquals("Dawn", tag.getFirst(FieldKey.TITLE));
		assertEquals("2020", tag.getFirst(FieldKey.YEAR));
		assertEquals("Sol", tag.getFirst(FieldKey.ARTIST));
		// After back, the songs page shows the new title, which now sorts first.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		AppHost.idle();
		assertEquals("Dawn", ((TextView) songsPage().getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void newArtworkReplacesTheCoverOnlyAndTheAlbumsCachedOne() throws Exception {
		MusicMetaData meta = new MusicMetaData();
		// A fresh mp3 whose album, Covers, is not in the fixture set.
		meta.SongPath = AppHost.writeMp3(File.createTempFile("cover", ".mp3"), 1, "Cover", "Sol", "Covers", "Folk").getPath();
		meta.Album_Art = new File("src/main/res/drawable/tick.png");
		// The first update embeds tick.png as artwork and returns true.
		assertTrue(abyutils.updateMusicMetadata(main, meta));
		// SongID is filled only now, before the second update.
		meta.SongID = MusicUtils.getIdFromPath(main, meta.SongPath);
		Cursor album = main.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Albums.ALBUM_ART}, "album = 'Covers'", null, null);
		album.moveToFirst();
		File cached = new File(album.getString(0));
		assertTrue(cached.exists());
		meta.Album_Art = new File("src/main/res/drawable/ic_pinned.png");
		// The second update uses another image. The same cached path must now hold its bytes.
		assertTrue(abyutils.updateMusicMetadata(main, meta));
		// The old cover left the cache, so the rescan cached the new one.
		assertArrayEquals(FileUtils.readFileToByteArray(meta.Album_Art), FileUtils.readFileToByteArray(cached));
		album.close();
		org.jaudiotagger.tag.Tag tag = AudioFileIO.read(new File(meta.SongPath)).getTag();
		// The file's embedded art matches the new image, and the title is still Cover, so only the
		// artwork changed.
		assertArrayEquals(FileUtils.readFileToByteArray(meta.Album_Art), tag.getFirstArtwork().getBinaryData());
		assertEquals("Cover", tag.getFirst(FieldKey.TITLE));
	}

	@Test
	public void actionModePlaysTheSelectedRowsAndCancelEndsIt() throws Exception {
		// Long clicks on rows 0 and 2 select them and switch the toolbar to the action menu.
		details.getChildAt(0).performLongClick();
		details.getChildAt(2).performLongClick();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		assertNotNull(toolbar.getMenu().findItem(R.id.acti_action_playselecd));
		shadowOf(main).clickMenuItem(R.id.acti_action_playselecd);
		AppHost.idle();
		// Play selected queues only the selected ids, in row order, and then clears the selection.
		assertArrayEquals(new long[]{songs[0], songs[2]}, MusicUtils.sService.getQueue());
		assertEquals(new ArrayList<Integer>(), main.getSelectedItems());
		details.getChildAt(1).performLongClick();
		// Pausing the loader keeps art loads pending for the check at the end.
		ImageLoader.getInstance().pause();
		// Cancel clears the selection and brings back the normal menu with search.
		shadowOf(main).clickMenuItem(R.id.acti_action_modecancel);
		AppHost.idle();
		assertTrue(main.getSelectedItems().isEmpty());
		assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
		// A row selected while its art is still loading keeps the tick: row 1 takes the view that
		// row 0 left, whose art load the paused loader still holds.
		details.getChildAt(0).performLongClick();
		AppHost.idle();
		details.getChildAt(1).performLongClick();
		AppHost.idle();
		ImageView thumb = (ImageView) details.getChildAt(1).findViewById(R.id.img_thumb);
		String pending = ImageLoader.getInstance().getLoadingUriForView(thumb);
		// The loader is resumed before the assert, so a failing assert still leaves it running.
		ImageLoader.getInstance().resume();
		assertNull(pending);
	}
}
