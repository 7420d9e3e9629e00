/*
 * Looks up an album's album-art file path in the MediaStore albums table. The query goes through a
 * wrapper that returns a null cursor instead of throwing when there is no content resolver or the
 * provider rejects the query.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

final class MediaStoreHelper {

	
	/**
	 * Returns null when the resolver is missing or the provider throws
	 * UnsupportedOperationException. Callers must check for null and close any cursor they get
	 * back.
	 */
	private static Cursor queryCursor(final Context context, final Uri uri, final String[] projection, final String selection) {
		Cursor c = null;

		try {
			final ContentResolver cr = context.getContentResolver();
			c = (cr == null) ? null : cr.query(uri, projection, selection, null, null);

		} catch (final UnsupportedOperationException e) {

		}

		return c;
	}

	static String[] audioProjection = new String[]{ 
		"audio._id AS _id",
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.MIME_TYPE,
		MediaStore.Audio.Media.ALBUM_ID
	};



	public static String getAlbumArtPath(final Context context, final Long albumId) {
		Cursor cur = queryCursor(
				context,
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{
					MediaStore.Audio.Albums.ALBUM_ART
				},
				MediaStore.Audio.Albums._ID+"="+albumId
		);

		String path = null;

		try {
			if(cur == null){
				return null;
			}else if(cur.getCount() == 0){
				return null;
			}else if(cur.getCount() == 1){
				// Moves the cursor from before-first onto the only row, so column 0 holds the
				// album-art path.
				cur.moveToNext();
				path = cur.getString(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return path;
	}


}
