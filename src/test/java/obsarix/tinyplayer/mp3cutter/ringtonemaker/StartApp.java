/*
 * Starts MediaPlaybackActivity under Robolectric with native graphics, after AppHost.setUp
 * receives the music folder or null. It then lets the main looper finish its work, prints the
 * visible texts by walking the view tree, and renders the decor view into a PNG file.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MediaPlaybackActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here, from the launcher. The music comes from
 * the folder that -Dmusic.dir names, or the project's own small set. Prints the texts shown and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String folder = System.getProperty("music.dir");
		AppHost.setUp(folder != null ? new File(folder) : null);
		MediaPlaybackActivity activity = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
		// Runs the work that setup posted to the main looper, so that texts and layout are final
		// before they are read and drawn.
		shadowOf(getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap is sized from the laid-out window, and a width or height of zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws, and each run
		// overwrites the file.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start.png");
	}

	private static void printTexts(View view) {
		// isShown is true only when the view and all of its ancestors are visible, and Button and
		// EditText are printed too because they are TextViews.
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
