/*
 * Lists the non-empty MP3 files in the Mp3Cutter folder on external storage and lets the user
 * play, share, set as ringtone, rename or delete each one. The folder is read off the main thread
 * by SongLoadTask, which calls listSongPaths, filters the paths and then, back on the main thread,
 * swaps the shared songs list and the ListView adapter together. A tap on a row opens an options
 * dialog whose item index picks the action, and the action reads the path at the tapped position
 * from songs. Rename and delete call reloadSongs afterwards, so the list is rebuilt from disk
 * rather than edited in place.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.cutter;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.parasHelp;

import org.apache.commons.io.FilenameUtils;

public class Activity_trimmed extends AppCompatActivity {
	private ListView listView;
	/**
	 * Raw list of absolute path strings, replaced as a whole by SongLoadTask.onPostExecute; row
	 * positions in the ListView index straight into it.
	 */
	private ArrayList songs;
	private AdView adView;
	/**
	 * The most recent load; kept so that a reload or onDestroy can cancel a load still in
	 * progress.
	 */
	private SongLoadTask loadTask;
	private SystemBarTintManager tintManager;
	/**
	 * Returns one absolute path per entry in the Mp3Cutter folder, unfiltered. It returns null
	 * when storage is not mounted, and also when listing throws, for example when the folder
	 * cannot be listed and listFiles gives null; the caller then treats it as an empty result.
	 */
	private String[] listSongPaths() {
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Mp3Cutter");
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File[] files = f.listFiles();
				String[] fileList = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					fileList[i] = files[i].toString();
				}
				return fileList;
			} else {
				// Runs on the load thread, so the toast is shown from the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return null;
	}

	/**
	 * Cancelling an unfinished load first means its onPostExecute is not run, so an older listing
	 * cannot overwrite the one from this newer load.
	 */
	private void reloadSongs() {
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new SongLoadTask();
		loadTask.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		parasHelp.loadad(this,adView);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trimmed);
		//translucent status bar with tinted system bars
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
			try {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				tintManager = new SystemBarTintManager( this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setNavigationBarTintEnabled(true);
				SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
				// With a translucent status bar the content would otherwise sit under the system
				// bars, so it is padded by the insets the tint manager reports.
				findViewById(android.R.id.content).setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(),config.getPixelInsetBottom());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		// The order of this array is the contract with the switch below: index 0 play, 1 send, 2
		// ringtone, 3 rename, 4 delete.
		final String[] options = new String[]{getString(R.string.play),getString(R.string.send), getString(R.string.setasringtone),getString(R.string.rename), getString(R.string.delete)};
		listView = (ListView) findViewById(R.id.Listview_artist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// Clicks are ignored until a load has delivered a non-empty list.
				if (songs != null && songs.size() > 0)  {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_trimmed.this, R.style.MyAlertDialogStyle);
					dialogBuilder.setTitle(songs.get(position).toString());
					dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									// Builds a content URI through the app's FileProvider
									// authority and opens it in the app's own Activity_openwith
									// screen, named explicitly as a component.
									Uri uri1 = FileProvider.getUriForFile(Activity_trimmed.this,"obsarix.tinyplayer.mp3cutter.ringtonemaker.provider",new File(songs.get(position).toString()));
									Intent open = new Intent();
									open.setAction(Intent.ACTION_VIEW);
									open.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activity.Activity_openwith"));
									open.setDataAndType(uri1, "audio/*");
									startActivity(open);
									break;
								case 1:
									Uri uri = FileProvider.getUriForFile(Activity_trimmed.this,"obsarix.tinyplayer.mp3cutter.ringtonemaker.provider",new File(songs.get(position).toString()));
									Intent shareintent = new Intent(Intent.ACTION_SEND);
									shareintent.setType("audio/*");
									shareintent.putExtra(Intent.EXTRA_STREAM, uri);
									// Lets the app chosen in the share chooser read the
									// FileProvider URI.
									shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(Intent.createChooser(shareintent, getString(R.string.send)));
									break;
								case 2:
									File file = new File(songs.get(position).toString());
									// The file may have been removed since the list was loaded; in
									// that case the options dialog is simply closed.
									if (!file.exists()) {
										dialog.dismiss();
										return;
									}
									// Looks up the media id for the file's path and passes it,
									// with the file name, to MusicUtils to set the ringtone.
									long id = MusicUtils.getIdFromPath(Activity_trimmed.this, file.getAbsolutePath());
									MusicUtils.setRingtone(Activity_trimmed.this, id,file.getName());
									break;
								case 3:
									final View renameView = getLayoutInflater().inflate(R.layout.diag_create_playlist,null);
									final AlertDialog.Builder renameBuilder = new AlertDialog.Builder(Activity_trimmed.this, R.style.MyAlertDialogStyle);
									renameBuilder.setTitle(R.string.rename);
									renameBuilder.setView(renameView);
									final AlertDialog renameDialog = renameBuilder.create();
									renameDialog.show();
									((Button) renameView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
										public final void onClick(View view) {
											renameDialog.dismiss();
										}
									});
									final Button btn = (Button) renameView.findViewById(R.id.btn_ok);
									btn.setOnClickListener(new View.OnClickListener() {
										public final void onClick(View view) {
											EditText editText = (EditText) renameView.findViewById(R.id.playlist_name);
											// A field containing only spaces passes this check,
											// because the length test uses the untrimmed text.
											if (editText.getText().toString().length() > 0) {
												File file = new File(songs.get(position).toString());
												// The new name keeps the folder and the extension
												// and replaces only the base name. For example,
												// /sdcard/Mp3Cutter/clip.mp3 with the text " bell "
												// becomes /sdcard/Mp3Cutter/bell.mp3.
												String newName = FilenameUtils.getFullPath(songs.get(position).toString()) + editText.getText().toString().trim() + "." + FilenameUtils.getExtension(songs.get(position).toString());
												// An existing file is never overwritten; the user
												// gets the failed toast instead.
												if (!new File(newName).exists()) {
													boolean success = file.renameTo(new File(newName));
													if (success) {
														Toast.makeText(Activity_trimmed.this, R.string.done, Toast.LENGTH_SHORT).show();
														Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
														localIntent.setData(Uri.fromFile(new File(newName)));
														long len = new File(newName).length();
														// Adds a MediaStore audio row for the renamed file,
														// using the trimmed text as its title, and returns
														// that row's URI as this activity's result.
														ContentValues contentValues = new ContentValues();
														contentValues.put(MediaStore.MediaColumns.DATA, newName);
														contentValues.put(MediaStore.Audio.Media.TITLE, editText.getText().toString().trim());
														contentValues.put(MediaStore.Audio.Media.SIZE, len);
                                                        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
														contentValues.put(MediaStore.Audio.Media.ARTIST, "RingtoneMaker");
														Uri newUri = MediaStore.Audio.Media.getContentUriForPath(newName);
														Uri result= getContentResolver().insert(newUri, contentValues);

                                                        Activity_trimmed.this.setResult(RESULT_OK, new Intent().setData(result));

                                                        sendBroadcast(localIntent);
														// The list is reloaded from disk, so the old name
														// disappears from it only after the rename has
														// succeeded.
														reloadSongs();
														renameDialog.dismiss();
													}
												} else {
													Toast.makeText(Activity_trimmed.this, R.string.failed, Toast.LENGTH_SHORT).show();
												}
											}
											// The dialog closes whether the rename succeeded,
											// failed or was skipped for empty input.
											renameDialog.dismiss();
										}
									});
									final EditText editText = (EditText) renameView.findViewById(R.id.playlist_name);
									btn.setText(getString(R.string.rename));
									// OK starts disabled and is enabled only while the field holds
									// at least one character, checked on each text change.
									btn.setEnabled(false);
									editText.addTextChangedListener(new TextWatcher() {
										public final void afterTextChanged(Editable editable) {
										}
										public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
										}
										public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
											String str = charSequence.toString();
											if (str == null || str.equals("")) {
												btn.setEnabled(false);
											} else {
												btn.setEnabled(true);
											}
										}
									});
									break;
								case 4:
									final AlertDialog.Builder del = new AlertDialog.Builder(Activity_trimmed.this, R.style.MyAlertDialogStyle);
									del.setTitle(getResources().getString(R.string.delete));
									// The delete_song_desc format string receives the full path of
									// the file as its argument.
									del.setMessage(String.format(getString(R.string.delete_song_desc),songs.get(position).toString()));
									del.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
										public final void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									del.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
										public final void onClick(DialogInterface dialog, int which) {
											File file = new File(songs.get(position).toString());
											// A scan broadcast and a reload happen only when the
											// delete succeeds; otherwise only a toast is shown and
											// the list is left as it is.
											if(file.delete()) {
												Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
												localIntent.setData(Uri.fromFile(file));
												sendBroadcast(localIntent);
                                                reloadSongs();
                                            } else {
                                                Toast.makeText(Activity_trimmed.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
											}
										}
									});
									del.create().show();
									break;
							}
							// Closes the options list after any choice, including choices that
							// open a second dialog.
							dialog.dismiss();
						}
					});
					dialogBuilder.create().show();
				}
			}
		});
		reloadSongs();
		parasHelp.loadad(this,adView);
	}


	public void onDestroy() {
		// Cancels an unfinished load so that its result is not delivered to this activity after it
		// has been destroyed.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean show = true;
		switch (item.getItemId()) {
			// The action bar's up arrow, enabled in onCreate, just finishes this screen and
			// reports the item as handled.
			case android.R.id.home:
				finish();

				break;

			default:
				show = super.onOptionsItemSelected(item);
				break;
		}
		return show;
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Background loader: doInBackground lists and filters on a worker thread, and onPostExecute
	 * publishes the result on the main thread.
	 */
	private final class SongLoadTask extends AsyncTask{
		protected final Object doInBackground(Object[] objArr) {
			// Fills a list of its own; the shared one is swapped in on the main thread.
			ArrayList songs = new ArrayList();
			String[] paths = listSongPaths();
			if (paths != null) {
				for (String songPath : paths) {
					// Keeps only non-empty files whose name ends in .mp3 in any case, so Tone.MP3
					// is kept while a zero-byte clip.mp3 or a clip.wav is dropped.
					if (new File(songPath).length() > 0 && songPath.toLowerCase().endsWith(".mp3")) {
						songs.add(songPath);
					}
				}
			}
			return songs;
		}

		protected final void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			// A cancelled load leaves the current list and adapter unchanged. Otherwise songs and
			// the adapter are set from the same list, so positions in the list match indices in
			// songs.
			if (!isCancelled() && obj != null) {
				songs = (ArrayList) obj;
				SongAdapter adapter = new SongAdapter(Activity_trimmed.this, (ArrayList) obj);
				listView.setAdapter(adapter);
			}
		}
	}
}
