/*
 * Wraps an Android MediaPlayer around one local audio file. load resets the player and prepares it
 * from the file's descriptor; play rewinds and starts; stop halts and prepares again so that play
 * can run once more. Failures are logged rather than thrown. playbackListener is told of each
 * start and stop, and by default does nothing.
 */
package app.render;

import android.media.MediaPlayer;

import app.audio.AudioListener;
import app.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundPlayer {

    public MediaPlayer player;
    public AudioListener playbackListener = new NoopPlaybackListener();
    public File file;

    public SoundPlayer(File audioFile) {
        this.file = audioFile;

        player = new MediaPlayer();
        player.setLooping(false);
        player.setVolume(100f, 100f);
    }

    public void deleteFile()
    {
        // Removes the audio file; RotaryDial calls this when its surface is destroyed.
        file.delete();
    }

    public void load() {
        // reset returns the player to the idle state that setDataSource requires, so load can be
        // called more than once.
        player.reset();

        try {
            final FileInputStream fis = new FileInputStream(file);
            player.setDataSource(fis.getFD());
            player.prepare();
        } catch (IOException e) {
            Logger.printErrorWithThrowable(SoundPlayer.class.getSimpleName(),
                                           "Unable to load audio file: " + e.getMessage(), e);
        }
    }

    public void play() {
        try {
            player.seekTo(0);
            player.start();
            playbackListener.onStart();
        } catch (Exception e) {
            Logger.printErrorWithThrowable(SoundPlayer.class.getSimpleName(),
                                           "Unable to load audio due to exception: " + e.getMessage(), e);
        }
    }

    public void stop() {
        // Returns early when nothing is playing, so onStop fires only for a real stop.
        if (!player.isPlaying()) {
            return;
        }

        try {
            player.stop();
            // A stopped MediaPlayer has to be prepared again before the next start in play.
            player.prepare();
            playbackListener.onStop();
        } catch (Exception e) {
            Logger.printErrorWithThrowable(SoundPlayer.class.getSimpleName(),
                                           "Unable to stop audio due to exception: " + e.getMessage(),
                                           e);
        }
    }

    public class NoopPlaybackListener implements AudioListener {
               @Override
               public void onStart() {
                   // nop
               }

               @Override
               public void onStop() {
                   // nop
               }
           }
}
