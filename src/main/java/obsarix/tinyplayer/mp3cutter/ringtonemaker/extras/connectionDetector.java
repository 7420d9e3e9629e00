/*
 * Reports whether any network known to the ConnectivityManager is in the CONNECTED state. It uses
 * getAllNetworks on API 21 and above, getAllNetworkInfo below. Any exception makes the check
 * return true.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class connectionDetector {

	private final Context context;

	public connectionDetector(Context c) {
		context = c;
	}

	public boolean isConnectingToInternet() {
		try {

			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= 21) {
				Network[] networks = connectivity.getAllNetworks();
				for (Network network : networks) {
					NetworkInfo info = connectivity.getNetworkInfo(network);
					// The first connected network ends the search; null infos are skipped.
					if (info != null && info.getState().equals(NetworkInfo.State.CONNECTED))
						return true;
				}

			} else {

				// Android 4.4 and below
				if (connectivity != null) {
					NetworkInfo[] info = connectivity.getAllNetworkInfo();
					if (info != null)
						for (int i = 0; i < info.length; i++)
							if (info[i].getState() == NetworkInfo.State.CONNECTED)
								return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
}
