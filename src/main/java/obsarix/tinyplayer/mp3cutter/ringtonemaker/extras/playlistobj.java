/*
 * Holds a playlist's id, name and song count as a plain mutable value object; nothing checks the
 * values set.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

public class playlistobj {

	/**
	 * A boxed Long, so it is null until setId is called.
	 */
	private Long playlistId;
	private String playlistName;
    private int numSongs;
    
    public Long getId() {
        return playlistId;
    }
    public String getName() {
        return playlistName;
    }
    public int getNum_songs() {
        return numSongs;
    }
    
    public void setId(Long id) {
        playlistId = id;
    }
    public void setNumber(int numberofsongs){

        this.numSongs = numberofsongs;
    }
    public void setname(String playlistname) {
        playlistName = playlistname;
    }
    
    
    
}
