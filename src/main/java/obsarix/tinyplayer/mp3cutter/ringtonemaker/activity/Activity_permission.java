/*
 * Asks the system for one permission chosen by the intent, with no layout of its own, and closes
 * as soon as the answer reaches onRequestPermissionsResult. A storage grant reopens the player
 * screen and any refusal shows a toast.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

/**
 * Asks for the permission that "what_permission" names: 2424 storage, 2425 the microphone. Once
 * storage is granted the player screen starts again.
 */
public class Activity_permission extends AppCompatActivity {
	private static final int STORAGE = 2424;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra the storage request is made; any value other than 2424 asks for
		// RECORD_AUDIO and comes back as the request code.
		int what = getIntent().getIntExtra("what_permission", STORAGE);
		ActivityCompat.requestPermissions(this, new String[]{what == STORAGE
				? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.RECORD_AUDIO}, what);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as when the request is interrupted, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == STORAGE)
				startActivity(new Intent(this, MediaPlaybackActivity.class));
		} else {
			Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
