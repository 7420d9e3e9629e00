/*
 * Checks small helpers of the app under Robolectric: colour arithmetic, the abyutils directory,
 * random, asset, extension and column rules, the connectivity check, cursor handling in a
 * RecyclerView adapter, and that MainActivity adds no banner view. The tests share only the
 * Robolectric application context and do not depend on each other's order.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_lib_folder_list;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MainActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_genres_recyclerview;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.colorUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.connectionDetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void coloursDarkenAndLightenEachChannelKeepingAlpha() {
		// Darken by .25 scales each channel to 75%: 200 becomes 150, 100 becomes 75 and 0 stays 0.
		// Alpha 128 is carried over unchanged.
		assertEquals(Color.argb(128, 150, 75, 0), colorUtils.darken(Color.argb(128, 200, 100, 0), .25));
		// The expected values fit multiply-and-clamp: 220 × 1.25 = 275, which clamps to 255, and
		// 100 × 1.25 = 125. A Color.rgb input comes back with full alpha 255.
		assertEquals(Color.argb(255, 255, 125, 0), colorUtils.lighten(Color.rgb(220, 100, 0), .25));
	}

	@Test
	public void abyutilsRules() {
		String here = System.getProperty("user.dir");
		// With the variable unset and the path absent, the third argument is returned as the
		// fallback. The two-argument form below gives null instead.
		assertEquals(here, abyutils.getDirectory("TINYPLAYER_UNSET", "/no/such/folder", here));
		assertNull(abyutils.getDirectory("TINYPLAYER_UNSET", "/no/such/folder"));
		// A zero bound must yield 0 rather than throw.
		assertEquals(0, abyutils.randInt(0));
		// A missing asset returns the supplied default instead of throwing.
		assertEquals("none", abyutils.readAsset("missing.txt", "none", app));
		// The match ignores case and looks only at the last suffix, so ".MP3" passes and
		// ".mp3.wav" fails.
		assertTrue(abyutils.isMp3("/a/B.MP3"));
		assertFalse(abyutils.isMp3("/a/b.mp3.wav"));
		// The default portrait configuration expects two columns; the landscape test below expects
		// four.
		assertEquals(2, abyutils.getColumnCount(app));
		assertTrue(Fragment_lib_folder_list.checkFileExtension("Song.OGG"));
		assertFalse(Fragment_lib_folder_list.checkFileExtension("notes.txt"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeGivesFourAlbumColumns() {
		assertEquals(4, abyutils.getColumnCount(app));
	}

	@Test
	public void connectionDetectorSeesTheConnectedNetwork() {
		// Relies on Robolectric's default connectivity state, which reports a connected network.
		assertTrue(new connectionDetector(app).isConnectingToInternet());
	}

	@Test
	public void aCursorAdapterOwnsItsCursorsAndTakesIdsFromThem() {
		MatrixCursor first = new MatrixCursor(new String[]{"_id", "name"});
		first.addRow(new Object[]{7, "Folk"});
		adapter_genres_recyclerview adapter = new adapter_genres_recyclerview(app, first);
		// getItemId reads the _id column of the row, here 7.
		assertEquals(7, adapter.getItemId(0));
		// Passing in the cursor the adapter already holds must not close it.
		adapter.changeCursor(first);
		assertFalse(first.isClosed());
		// Swapping to null closes the old cursor and leaves zero items.
		adapter.changeCursor(null);
		assertTrue(first.isClosed());
		assertEquals(0, adapter.getItemCount());
	}

	@Test
	public void noBannerShowsForThePlaceholderAdUnit() throws Exception {
		AppHost.setUp(null);
		MainActivity main = AppHost.startMain(null);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.linearlayout_ad)).getChildCount());
	}
}
