package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	/**
	 * The colours MainActivity reads from the preferences, kept for the views that draw with them.
	 */
	private static int primColor, secColor;

	public static void setPrimColor(int color) {
		primColor = color;
	}

	public static void setSecColor(int color) {
		secColor = color;
	}

	public static int getSecColor() {
		return secColor;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The adapters load album art through the shared ImageLoader with abyutils.options.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(abyutils.options).build());
	}
}
