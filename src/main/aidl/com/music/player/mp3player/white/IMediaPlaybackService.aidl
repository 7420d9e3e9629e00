package com.music.player.mp3player.white;

interface IMediaPlaybackService
{
    void open(in long [] list, int position);
    void enqueue(in long [] list, int action);
    void openFile(String path);
    boolean isPlaying();
    void play();
    void pause();
    void prev();
    void next();
    long [] getQueue();
    int getQueuePosition();
    void setQueuePosition(int index);
    void moveQueueItem(int from, int to);
    int removeTrack(int index);
    long getAudioId();
    String getTrackName();
    String getArtistName();
    int getAudioSessionId();
}
