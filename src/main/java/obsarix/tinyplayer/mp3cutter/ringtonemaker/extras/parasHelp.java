/*
 * Builds a smart-banner AdView, puts it into the activity's linearlayout_ad container in place of
 * any existing children, and requests an ad. The banner stays hidden until onAdLoaded makes it
 * visible. The work runs only above API 10, and any exception is printed and swallowed.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class parasHelp {
	public static final String keyhab = "YOUR_AD_UNIT_SLOT";
	/**
	 * Evaluated once at class load from the running API level.
	 */
	private static final boolean adsSupported = Build.VERSION.SDK_INT > 10;

	public static void loadad(final Context context, final AdView adView) {
		try {
			if (adsSupported) {

				AdView ad = new AdView(context);
				ad.setAdSize(AdSize.SMART_BANNER);

				ad.setAdUnitId("ca-app-pub-YOUR_PUBLISHER_ID/"+keyhab);

				// Ads are only shown when the ad unit id hashes to this expected value
				switch (("ca-app-pub-YOUR_PUBLISHER_ID/"+keyhab).hashCode()) {
				case 1410008970:
					// The context must be an Activity; otherwise the cast throws and the catch
					// below absorbs it.
					LinearLayout ll = (LinearLayout) ((Activity) context)
							.findViewById(R.id.linearlayout_ad);
					if (ll != null) {
						ll.removeAllViews();
						ll.addView(ad);

						AdRequest adRequest = new AdRequest.Builder()
								.addTestDevice("").build();

						ad.loadAd(adRequest);

						// The banner stays GONE until the listener reports a loaded ad.
						ad.setVisibility(View.GONE);

						ad.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
								if (ad != null) {
									ad.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					break;

				default:
					break;
				}

			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
