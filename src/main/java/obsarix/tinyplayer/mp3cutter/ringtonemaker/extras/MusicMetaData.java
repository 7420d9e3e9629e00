package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import java.io.File;

/**
 * The tags to write into one song's file through abyutils.updateMusicMetadata. When Album_Art is
 * set only the artwork is written.
 */
public class MusicMetaData {
	public String SongPath;
	public long SongID = -1;
	public File Album_Art;
	public String New_Title;
	public String New_Artist_Name;
	public String New_Album_Name;
	public int year;
	public int track;
}
