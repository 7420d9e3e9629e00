/*
 * Scales the RGB channels of an ARGB color by a factor while keeping alpha. darken multiplies each
 * channel by (1 - factor), floored at 0; lighten multiplies by (1 + factor), capped at 255.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.graphics.Color;

public class colorUtils {

	private static int darkenChannel(int color, double changeFactor) {
		// Channel 200 with factor 0.25 gives 150; the cast truncates fractions.
		return (int) Math.max(color - (color * changeFactor), 0);
	}

	private static int lightenChannel(int color, double changeFactor) {
		// Channel 200 with factor 0.5 gives 300, capped to 255. A channel of 0 stays 0, so black
		// never lightens.
		return (int) Math.min(color + (color * changeFactor), 255);
	}

	public static int darken(int color, double changeFactor) {
		int r, g, b;

		r = Color.red(color);
		g = Color.green(color);
		b = Color.blue(color);

		r = darkenChannel(r, changeFactor);
		g = darkenChannel(g, changeFactor);
		b = darkenChannel(b, changeFactor);

		return Color.argb(Color.alpha(color), r, g, b);
	}

	public static int lighten(int color, double changeFactor) {
		int r, g, b;

		r = Color.red(color);
		g = Color.green(color);
		b = Color.blue(color);

		r = lightenChannel(r, changeFactor);
		g = lightenChannel(g, changeFactor);
		b = lightenChannel(b, changeFactor);

		return Color.argb(Color.alpha(color), r, g, b);
	}

}
