package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ArtworkUtils {
	private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

	/**
	 * Drops the media store's cached album art of the song's album, so the new cover is read
	 * again from the file.
	 */
	public static void deleteArtwork(Context context, long songId) {
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStoreHelper.audioProjection, "audio._id=?", new String[]{String.valueOf(songId)}, null);
		if (c == null)
			return;
		if (c.moveToFirst()) {
			long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String path = MediaStoreHelper.getAlbumArtPath(context, albumId);
			if (path != null)
				new File(path).delete();
			context.getContentResolver().delete(ContentUris.withAppendedId(albumArtUri, albumId), null, null);
		}
		c.close();
	}
}
