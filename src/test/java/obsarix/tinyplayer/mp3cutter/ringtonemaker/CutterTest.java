/*
 * Cuts MP3 files through MusicUtils.cutSong's range dialog and then works on the results in
 * Activity_trimmed, whose list shows the files under Mp3Cutter on external storage. Each test
 * starts from a fresh AppHost library of three silent, tagged MP3s. cut fills in the dialog and
 * confirms it, and trimmed opens the list after any cuts. choose taps a row and then an item of
 * the dialog that opens; in these tests the items are 0 open with, 1 send, 2 ringtone, 3 rename
 * and 4 delete. Results are checked on disk, in the media store, in toasts and in the intents that
 * get started.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Activity_openwith;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MediaPlaybackActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.cutter.Activity_trimmed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
	private MainActivity main;
	private final File cuts = new File(Environment.getExternalStorageDirectory(), "Mp3Cutter");

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(null);
		main = AppHost.startMain(null);
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void cut(String title, String from, String to) {
		// The song is found by its path in the store, so the file must already be scanned, which
		// AppHost.setUp does for each file it copies into Music.
		long id = MusicUtils.getIdFromPath(main, new File(Environment.getExternalStorageDirectory(), "Music/" + title).getPath());
		MusicUtils.cutSong(main, id);
		// The dialog's custom view holds one group whose first two children are the start and end
		// fields, in seconds.
		ViewGroup fields = (ViewGroup) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0);
		((EditText) fields.getChildAt(0)).setText(from);
		((EditText) fields.getChildAt(1)).setText(to);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	@Test
	public void aCutKeepsTheWholeFramesOfTheRangeAndIsRegistered() throws Exception {
		cut("morning.mp3", "2", "5");
		File out = new File(cuts, "morning_2_5.mp3");
		// Frames are counted as AppHost.writeMp3 lays them out: 1152 samples at 44100 Hz, 104
		// bytes each. A frame is kept when its start time lies in [2, 5). Frame 77 starts at 2.011
		// s and frame 191 at 4.989 s, which gives 115 frames and 11960 bytes. Frame 76 at 1.985 s
		// and frame 192 at 5.016 s fall outside.
		int frames = 0;
		for (int i = 0; i < (int) (10 * 44100 / 1152.0); i++)
			if (i * 1152 / 44100.0 >= 2 && i * 1152 / 44100.0 < 5)
				frames++;
		assertEquals(frames * 104, out.length());
		byte[] start = FileUtils.readFileToByteArray(out);
		// The cut begins directly with the first kept frame's header, so no tag from the source
		// precedes it.
		assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfb, 0x10, (byte) 0xc4}, new byte[]{start[0], start[1], start[2], start[3]});
		assertTrue(MusicUtils.getIdFromPath(main, out.getAbsolutePath()) >= 0);
		// A finished cut opens Activity_trimmed.
		assertEquals(Activity_trimmed.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEndNotAfterTheStartAndOtherFilesThanMp3AreRefused() throws Exception {
		// An end equal to the start is refused with bad_range, and no file is written.
		cut("morning.mp3", "5", "5");
		assertEquals(main.getString(R.string.bad_range), ShadowToast.getTextOfLatestToast());
		assertFalse(cuts.exists() && cuts.list().length > 0);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, "/sdcard/tone.wav");
		Uri wav = main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// The refused range above had already shown a dialog, so the record is cleared; the null
		// check below can then prove that the WAV row opens no dialog at all.
		ShadowDialog.reset();
		// This row exists only in the store, with a .wav path, and cutSong refuses it with not_mp3
		// before asking for a range.
		MusicUtils.cutSong(main, Long.parseLong(wav.getLastPathSegment()));
		assertEquals(main.getString(R.string.not_mp3), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	private Activity_trimmed trimmed() {
		Activity_trimmed activity = Robolectric.buildActivity(Activity_trimmed.class).setup().get();
		// Idling lets the list of cuts load before it is read.
		AppHost.idle();
		return activity;
	}

	private void choose(Activity_trimmed activity, int row, int item) {
		ListView list = (ListView) activity.findViewById(R.id.Listview_artist);
		// The row click opens a dialog of actions, and the second click picks one of them.
		list.performItemClick(null, row, 0);
		dialog().getListView().performItemClick(null, item, 0);
		AppHost.idle();
	}

	@Test
	public void theCutFilesListOnlyNonEmptyMp3Files() throws Exception {
		cuts.mkdirs();
		FileUtils.writeStringToFile(new File(cuts, "a.mp3"), "x", "UTF-8");
		FileUtils.writeStringToFile(new File(cuts, "B.MP3"), "x", "UTF-8");
		FileUtils.writeStringToFile(new File(cuts, "c.txt"), "x", "UTF-8");
		new File(cuts, "empty.mp3").createNewFile();
		// The expected two are a.mp3 and B.MP3: an uppercase extension counts, while c.txt and the
		// zero-length empty.mp3 do not.
		assertEquals(2, ((ListView) trimmed().findViewById(R.id.Listview_artist)).getAdapter().getCount());
	}

	@Test
	public void aCutFilePlaysThroughOpenWithSendsAndBecomesTheRingtone() throws Exception {
		cut("drive.mp3", "0", "3");
		Activity_trimmed activity = trimmed();
		choose(activity, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		// Open hands the file over as a content URI of the app's own provider.
		assertEquals("obsarix.tinyplayer.mp3cutter.ringtonemaker.provider", open.getData().getAuthority());
		// The player needs a length for that URI as its data source; 3000 ms matches the
		// three-second cut.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(open.getData().toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Activity_openwith is built with the same intent the list started, as a receiving app
		// would get it.
		Activity_openwith openWith = Robolectric.buildActivity(Activity_openwith.class, open).setup().get();
		AppHost.idle();
		assertTrue(MusicUtils.sService.isPlaying());
		assertEquals(MediaPlaybackActivity.class.getName(), shadowOf(openWith).getNextStartedActivity().getComponent().getClassName());

		choose(activity, 0, 1);
		// The started intent wraps, under EXTRA_INTENT, an ACTION_SEND carrying the file's content
		// URI and a read grant.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		choose(activity, 0, 2);
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
		// The ringtone setting points at the store row of drive_0_3.mp3, compared by id.
		assertEquals(MusicUtils.getIdFromPath(main, new File(cuts, "drive_0_3.mp3").getAbsolutePath()), Long.parseLong(ringtone.getLastPathSegment()));
	}

	@Test
	public void renameRefusesAnExistingNameAndDeleteRemovesTheFileFromTheLibrary() throws Exception {
		// Two cuts give drive_0_3.mp3 and drive_3_6.mp3; first and second are whichever files rows
		// 0 and 1 hold.
		cut("drive.mp3", "0", "3");
		cut("drive.mp3", "3", "6");
		Activity_trimmed activity = trimmed();
		ListView list = (ListView) activity.findViewById(R.id.Listview_artist);
		File first = new File((String) list.getAdapter().getItem(0)), second = new File((String) list.getAdapter().getItem(1));
		choose(activity, 0, 3);
		((EditText) dialog().findViewById(R.id.playlist_name)).setText(second.getName().replace(".mp3", ""));
		dialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(first.exists());
		assertEquals(main.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		// A base name that is also part of the folder's name only changes the file's name.
		choose(activity, 0, 3);
		((EditText) dialog().findViewById(R.id.playlist_name)).setText("Cut");
		dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.idle();
		assertFalse(first.exists());
		// A rename can change the list's order, so the row holding Cut.mp3 is looked up.
		choose(activity, list.getAdapter().getItem(0).equals(new File(cuts, "Cut.mp3").getPath()) ? 0 : 1, 3);
		((EditText) dialog().findViewById(R.id.playlist_name)).setText("intro");
		int toasts = ShadowToast.shownToastCount();
		dialog().findViewById(R.id.btn_ok).performClick();
		AppHost.idle();
		// A successful rename shows exactly one toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(new File(cuts, "intro.mp3").exists());
		assertFalse(new File(cuts, "Cut.mp3").exists());

		// The count is taken before deleting, so this page's list can be seen to lose the deleted
		// song.
		RecyclerView miniSongs = (RecyclerView) AppHost.page(main, 6).getView();
		int shown = miniSongs.getAdapter().getItemCount();
		// second still has its original name, untouched by the renames; item 4 deletes it once the
		// positive button confirms.
		choose(activity, list.getAdapter().getItem(0).equals(second.getPath()) ? 0 : 1, 4);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Only intro.mp3 remains in Mp3Cutter.
		assertEquals(1, cuts.list().length);
		// A result of -1 from getIdFromPath means the store no longer has a row for the deleted
		// path.
		assertEquals(-1, MusicUtils.getIdFromPath(main, second.getAbsolutePath()));
		assertEquals(shown - 1, miniSongs.getAdapter().getItemCount());
	}
}
