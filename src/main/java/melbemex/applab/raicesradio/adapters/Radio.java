/*
 * Wraps one MediaPlayer in a lazily created singleton, so every screen drives the same player.
 * Callers call prepareMediaPlayer first and call start only after its listener fires. start,
 * pause, seekTo and the position getters then act on whatever source was last prepared, and reset
 * drops that source.
 */
package melbemex.applab.raicesradio.adapters;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The one media player of the app. The live stream and the podcast episodes take turns on it, so
 * starting one stops the other.
 */
public class Radio {

    /**
     * Created on the first getInstance call and kept for the rest of the process, so the player
     * and its prepared source outlive any one screen.
     */
    private static Radio instance;
    private final MediaPlayer mediaPlayer;

    // prevent instantiation
    private Radio() {
        mediaPlayer = new MediaPlayer();
    }

    public static Radio getInstance() {
        if (instance == null) {
            instance = new Radio();
        }
        return instance;
    }

    /**
     * Drops whatever the player held, then prepares the url as a music stream without blocking.
     * The listener is called once the player is ready to start.
     */
    public void prepareMediaPlayer(String url, MediaPlayer.OnPreparedListener listener) {
        // Resetting returns the player to the idle state, the only state in which setDataSource is
        // accepted, whether it was playing, paused or still preparing.
        mediaPlayer.reset();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }
}
