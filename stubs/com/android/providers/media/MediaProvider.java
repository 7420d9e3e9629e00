/*
 * Stand-in for the device's media provider (authority "media") and its media scanner, which the
 * Robolectric host lacks. An in-memory SQLite database answers the MediaStore URIs that the app's
 * own queries use: audio media, albums, artists, genres and their members, playlists and their
 * members, album art and the audio search suggestions. It is registered by the start and by the
 * tests, not by the manifest.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
	private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5,
			ARTISTS_ID = 6, GENRES = 7, GENRES_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10,
			PLAYLISTS_ID = 11, PLAYLIST_MEMBERS = 12, ALBUMART_ID = 13, SEARCH = 14, ALBUMART = 15;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String[] paths = {"*/audio/media", "*/audio/media/#", "*/audio/albums", "*/audio/albums/#",
				"*/audio/artists", "*/audio/artists/#", "*/audio/genres", "*/audio/genres/#",
				"*/audio/genres/#/members", "*/audio/playlists", "*/audio/playlists/#",
				"*/audio/playlists/#/members", "*/audio/albumart/#", "*/audio/search/search_suggest_query/*",
				"*/audio/albumart"};
		for (int i = 0; i < paths.length; i++)
			matcher.addURI(MediaStore.AUTHORITY, paths[i], i + 1);
		matcher.addURI(MediaStore.AUTHORITY, "*/audio/search/search_suggest_query", SEARCH);
	}

	private static final String MEMBERS = " JOIN audio ON audio._id = audio_id";
	private static final String[] TABLES = {null, "audio", "audio", "albums", "albums", "artists",
			"artists", "genres", "genres", "genres_map" + MEMBERS, "playlists", "playlists",
			"playlists_map" + MEMBERS, "album_art", null, "album_art"};
	/** The column each URI's trailing id selects, or the member table's owner id. */
	private static final String[] ID_COLUMNS = {null, null, "_id", null, "_id", null, "_id", null,
			"_id", "genre_id", null, "_id", "playlist_id", "album_id", null, null};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null database name makes the helper keep its tables in memory, so every row is lost
		// with the process, whereas the device's media provider keeps them in a database file.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
						+ " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, artist TEXT,"
						+ " album TEXT, album_id INTEGER, artist_id INTEGER, duration INTEGER,"
						+ " year INTEGER, track INTEGER, date_added INTEGER, is_music INTEGER DEFAULT 1,"
						+ " is_ringtone INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist,"
						+ " count(*) AS numsongs, (SELECT _data FROM album_art a"
						+ " WHERE a.album_id = audio.album_id) AS album_art FROM audio GROUP BY album_id");
				db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
						+ " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
						+ " FROM audio GROUP BY artist_id");
				db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				db.execSQL("CREATE TABLE genres_map (audio_id INTEGER, genre_id INTEGER)");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " _data TEXT, date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE playlists_map (audio_id INTEGER, playlist_id INTEGER,"
						+ " play_order INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String where(Uri uri, int match, String selection) {
		String column = ID_COLUMNS[match];
		if (column == null)
			return selection;
		String id = match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS ? uri.getPathSegments().get(3)
				: uri.getLastPathSegment();
		String clause = column + "=" + Long.parseLong(id);
		return selection == null ? clause : clause + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH || match == ALBUMART_ID)
			return null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (match == SEARCH) {
			String like = "%" + (selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment()) + "%";
			String prefix = "'content://media/external/audio/";
			return db.rawQuery("SELECT _id, title AS suggest_text_1, artist AS suggest_text_2, "
					+ prefix + "media/' || _id AS suggest_intent_data FROM audio WHERE title LIKE ?"
					+ " UNION ALL SELECT album_id, album, artist, " + prefix + "albums/' || album_id"
					+ " FROM audio WHERE album LIKE ? GROUP BY album_id"
					+ " UNION ALL SELECT artist_id, artist, NULL, " + prefix + "artists/' || artist_id"
					+ " FROM audio WHERE artist LIKE ? GROUP BY artist_id", new String[]{like, like, like});
		}
		if (sortOrder == null && match == PLAYLIST_MEMBERS)
			sortOrder = "play_order";
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLES[match]);
		return builder.query(db, projection, where(uri, match, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		values = new ContentValues(values);
		if (match == AUDIO) {
			values.put("album_id", idFor(db, "album", values.getAsString("album")));
			values.put("artist_id", idFor(db, "artist", values.getAsString("artist")));
			if (!values.containsKey("date_added"))
				values.put("date_added", System.currentTimeMillis() / 1000);
		} else if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
			values.put(ID_COLUMNS[match], Long.parseLong(uri.getPathSegments().get(3)));
		} else if (match != GENRES && match != PLAYLISTS && match != ALBUMART) {
			return null;
		}
		long id = db.insert(TABLES[match].split(" ")[0], null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	/** The id the album or artist of that name already has, or a new one. */
	private static long idFor(SQLiteDatabase db, String column, String name) {
		Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE ifnull(" + column + ", '') = ?"
				+ " UNION ALL SELECT ifnull(max(" + column + "_id), 0) + 1 FROM audio",
				new String[]{name == null ? "" : name});
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		// This stub deletes only audio/# and albumart/# rows, and any other URI deletes nothing
		// and returns 0, while the device's provider also deletes other items such as playlists.
		if (match != AUDIO_ID && match != ALBUMART_ID)
			return 0;
		int count = helper.getWritableDatabase().delete(TABLES[match], where(uri, match, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		// This stub updates only audio/# rows, while the device's provider also updates playlists
		// and other items.
		if (match != AUDIO_ID)
			return 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		values = new ContentValues(values);
		for (String name : new String[]{"album", "artist"})
			if (values.containsKey(name))
				values.put(name + "_id", idFor(db, name, values.getAsString(name)));
		int count = db.update(TABLES[match], values, where(uri, match, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the device's provider, which returns the MIME type of
		// each media URI it knows.
		return null;
	}

	/** Album art, as the device's provider serves it from its cache file. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM album_art WHERE album_id = ?",
				new String[]{uri.getLastPathSegment()});
		try {
			if (matcher.match(uri) != ALBUMART_ID || !c.moveToFirst())
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}

	/**
	 * The media scanner's part: reads the file's tags and registers it with its genre, or updates
	 * the row that already has its path, and caches its embedded cover for an album that has none,
	 * as the device's scanner does; the row of a path whose file is gone is removed. Returns the
	 * song's uri, or null for a file that is gone.
	 */
	public static Uri scan(Context context, File file) throws Exception {
		Cursor known = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null);
		Uri song = known.moveToFirst()
				? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, known.getLong(0)) : null;
		known.close();
		if (!file.exists()) {
			if (song != null)
				context.getContentResolver().delete(song, null, null);
			return null;
		}
		AudioFile audioFile = AudioFileIO.read(file);
		Tag tag = audioFile.getTagOrCreateDefault();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", file.getName());
		values.put("_size", file.length());
		// Every file is recorded as audio/mpeg whatever its format, while the device's scanner
		// takes the MIME type from the file.
		values.put("mime_type", "audio/mpeg");
		String title = tag.getFirst(FieldKey.TITLE);
		values.put("title", title.isEmpty() ? file.getName().replaceFirst("\\.[^.]*$", "") : title);
		values.put("artist", tag.getFirst(FieldKey.ARTIST));
		values.put("album", tag.getFirst(FieldKey.ALBUM));
		values.put("year", tag.getFirst(FieldKey.YEAR));
		values.put("track", tag.getFirst(FieldKey.TRACK));
		// getTrackLength counts whole seconds, so the stored duration is always a multiple of 1000
		// ms, unlike the device's scanner, which stores the duration in milliseconds.
		values.put("duration", audioFile.getAudioHeader().getTrackLength() * 1000L);
		boolean added = song == null;
		if (added)
			song = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		else
			context.getContentResolver().update(song, values, null, null);
		Artwork artwork = tag.getFirstArtwork();
		Uri albumArt = Uri.parse("content://media/external/audio/albumart");
		Cursor c = context.getContentResolver().query(song, new String[]{"album_id"}, null, null, null);
		c.moveToFirst();
		long albumId = c.getLong(0);
		c.close();
		c = context.getContentResolver().query(albumArt, null, "album_id = ?", new String[]{String.valueOf(albumId)}, null);
		boolean cached = c.moveToFirst();
		c.close();
		if (artwork != null && !cached) {
			File cover = new File(context.getCacheDir(), "albumart" + albumId);
			FileUtils.writeByteArrayToFile(cover, artwork.getBinaryData());
			values = new ContentValues();
			values.put("album_id", albumId);
			values.put("_data", cover.getPath());
			context.getContentResolver().insert(albumArt, values);
		}
		String genre = tag.getFirst(FieldKey.GENRE);
		if (added && !genre.isEmpty()) {
			c = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					new String[]{"_id"}, "name = ?", new String[]{genre}, null);
			long genreId;
			if (c.moveToFirst()) {
				genreId = c.getLong(0);
			} else {
				values = new ContentValues();
				values.put("name", genre);
				genreId = ContentUris.parseId(context.getContentResolver().insert(
						MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
			}
			c.close();
			values = new ContentValues();
			values.put("audio_id", ContentUris.parseId(song));
			context.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), values);
		}
		return song;
	}
}
