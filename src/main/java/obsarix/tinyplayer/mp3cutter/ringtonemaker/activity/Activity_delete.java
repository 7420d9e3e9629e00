/*
 * Shows a dialog listing the titles of the songs whose ids arrive in the "items" extra. On OK it
 * deletes their files and then their media-store rows, and reports RESULT_OK. Any dismissal, OK or
 * cancel, finishes the activity, so a cancelled dialog returns the default result.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

/**
 * Confirms the deletion of the songs in the "items" extra; on OK their files and media-store rows
 * go and RESULT_OK returns.
 */
public class Activity_delete extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids come from MusicUtils.deleteSongsByIds.
		final long[] ids = getIntent().getLongArrayExtra("items");
		final ArrayList<String> paths = new ArrayList<>(), titles = new ArrayList<>();
		for (long id : ids) {
			Cursor c = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
					new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE}, null, null, null);
			// An id with no row adds no path or title, but it is still deleted from the store
			// below.
			if (c != null && c.moveToFirst()) {
				paths.add(c.getString(0));
				titles.add(c.getString(1));
			}
			if (c != null)
				c.close();
		}
		new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(R.string.delete)
				.setMessage(String.format(getString(R.string.delete_song_desc), TextUtils.join(", ", titles)))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The files go first, then the store rows, one delete per id.
						for (String path : paths)
							new File(path).delete();
						for (long id : ids)
							getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
						// Set only on OK, so cancelling leaves RESULT_CANCELED for the caller.
						setResult(RESULT_OK);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissal follows OK as well as cancel, so every exit from the dialog
						// closes the activity.
						finish();
					}
				}).show();
	}
}
