/*
 * Records microphone audio into one 3GPP/AMR file and plays back either that file or a path passed
 * in through the intent. It returns the recorded path to the caller as the activity result. Button
 * taps go to startRecording, onClickPlay, onClickPause and onClickStop, which swap the recorder
 * and player fields and pick one of the show*State button layouts. Each start path stops the other
 * mode first, so recording and playback are not meant to run together. A single Timer, shared by
 * both modes, feeds the progress bar and time label in milliseconds until neither mode is active.
 */
package agi.app.cardbuilder.record;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.AGIBaseApplication;
import agi.app.R;
import agi.app.settings.PermissionsFragment;
import app.analytics.AnalyticsTracker;
import app.util2.Logger;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends AGIActivity implements PermissionsFragment.PermissionListener {

    /**
     * Set from creation in startRecording until releaseRecorder nulls it; onClickStop, onClickPlay
     * and onClickRecord test it to tell whether a recording must be finished first.
     */
    public MediaRecorder recorder;
    /**
     * Stays non-null while paused, so a non-null player that is not playing means paused;
     * onClickPlay uses that to resume instead of rebuilding.
     */
    public MediaPlayer player;

    /**
     * Filled lazily by getOutputFilePath and never reset, so every recording made in this activity
     * overwrites the same file.
     */
    public String outputFilePath = null;
    /**
     * Path handed in by the intent; startRecording clears it so that later playback falls back to
     * the fresh recording.
     */
    public String playbackPath = null;

    public ProgressBar progressBar;
    public TextView currentTimeDisplay;
    /**
     * Milliseconds of recording counted by the timer ticks, not read from the recorder.
     */
    public int elapsedTime;
    /**
     * Null when no updates are scheduled; startProgressUpdates relies on that to avoid creating a
     * second timer.
     */
    public Timer progressTimer;

    @Override
    public void onLifecycleAttached(AnalyticsTracker lifecycle) {
        lifecycle.trackScreen(this, Event.Screen.RecordAudio);
    }

    /**
     * Internal app storage is used unless the write permission is granted and external storage is
     * mounted; for example, granted but unmounted storage still yields getFilesDir().
     */
    public String getRecordingDirectory() {
        boolean canWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        String externalStorageState = Environment.getExternalStorageState();

        if (!canWrite || !Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return getFilesDir().getAbsolutePath();
        }
        else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * The directory is chosen on the first call only, so a permission granted later does not move
     * the file while this activity lives.
     */
    public final String getOutputFilePath() {
        if (outputFilePath == null) {
            outputFilePath = getRecordingDirectory()+"/audiorecordtest.3gp";
        }
        return outputFilePath;
    }

    public void setPlaybackPath(String path) {
        this.playbackPath = path;
        showReadyState();
    }

    public void stopAudio() {
        onClickStop(null);
    }

    public void showPausedState() {
        findViewById(R.id.record_button).setVisibility(View.VISIBLE);
        findViewById(R.id.play_button).setVisibility(View.VISIBLE);
        findViewById(R.id.pause_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.stop_button).setVisibility(View.VISIBLE);
    }

    public void showPlayingState() {
        findViewById(R.id.record_button).setVisibility(View.VISIBLE);
        findViewById(R.id.play_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.pause_button).setVisibility(View.VISIBLE);
        findViewById(R.id.stop_button).setVisibility(View.VISIBLE);
    }

    public void showIdleState() {
        findViewById(R.id.record_button).setVisibility(View.VISIBLE);
        findViewById(R.id.play_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.pause_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.stop_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Stops playback first, then shows the recording layout and configures the recorder in the
     * order MediaRecorder expects: source, format, file, encoder, then prepare and start. The
     * max-duration listener ends the recording through stopAudio, which also sets the result. If
     * prepare fails, the half-built recorder is released and the idle layout returns without
     * starting the timer.
     */
    public final void startRecording() {
        if (player != null) {
            onClickStop(null); // Stop existing playback before starting recording
        }

        showRecordingState();

        Logger.info("Preparing recorder");

        playbackPath = null;//clear out current playback path

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(getOutputFilePath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Uses the same resource as the progress bar's max, so the bar is full when the recorder
        // stops itself.
        recorder.setMaxDuration(this.getResources().getInteger(R.integer.max_recording_time_ms));
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder recorder, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)//done after reaching max recording amount
                    stopAudio();
            }
        });

        try
        {
            recorder.prepare();
        }
        catch (IOException e)
        {
            Logger.error("prepare() failed");
            recorder.release();
            recorder = null;
            showIdleState();
            return;
        }
        // Reset here because the timer adds to elapsedTime on each tick instead of asking the
        // recorder for its position.
        elapsedTime = 0;
        progressBar.setMax(this.getResources().getInteger(R.integer.max_recording_time_ms));

        Logger.info("Starting audio capture");
        recorder.start();
        startProgressUpdates();
        Logger.info("Audio capture started");
    }

    public void showRecordingState() {
        // Recording in progress
        findViewById(R.id.record_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.play_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.pause_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.stop_button).setVisibility(View.VISIBLE);
    }

    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            updateTimeDisplay(0);
        }
    }

    /**
     * pos is in milliseconds and is shown as whole seconds by integer division, so 2980 becomes 2.
     * Zero uses its own start format string, so the initial and reset label can differ from the
     * running one.
     */
    public void updateTimeDisplay(int pos) {
        if(currentTimeDisplay != null) {
            String timeFormat;
            if(pos==0) {
                timeFormat = getString(R.string.record_activity_start_time_display_format);
            } else {
                timeFormat = getString(R.string.record_activity_time_display_format);
            }
            String s = String.format(timeFormat, pos/1000);
            currentTimeDisplay.setText(s);
        }
    }

    /**
     * Without the microphone permission, the request is handed to the PermissionsFragment added
     * under that tag in onCreate, along with the snack bar found under the content root. With the
     * permission, recording starts at once.
     */
    public final void checkPermissionAndRecord() {
        boolean recordAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!recordAudioPermissionGranted) {
            PermissionsFragment permissionsFragment = (PermissionsFragment) getSupportFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
            ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            View snackBar = root.findViewById(R.id.record_audio_snack_bar);
            permissionsFragment.onPermissionClicked(snackBar);
        } else {
            startRecording();
        }
    }

    /**
     * Ticks every 20 ms on a timer thread and hops to the UI thread, where the views and the
     * recorder and player fields are touched. Playing media reports its real position. A recording
     * instead adds 20 ms per tick, so after 50 ticks the label reads 1. When neither is active,
     * for example after pause or stop, the timer cancels itself, so callers can start it again on
     * resume.
     */
    public final void startProgressUpdates() {
        if (progressTimer == null) {
            progressTimer = new Timer();

            final int DELAY = 0;
            final int PERIOD = 20;
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null && player.isPlaying()) {
                                progressBar.setProgress(player.getCurrentPosition());
                                updateTimeDisplay(player.getCurrentPosition());
                            }
                            else {
                                if (recorder != null) {
                                    elapsedTime += PERIOD;
                                    progressBar.setProgress(elapsedTime);
                                    updateTimeDisplay(elapsedTime);
                                }
                                else {
                                    cancelProgressUpdates();
                                }
                            }
                        }
                    });
                }
            }, DELAY, PERIOD);
        }
        else {
            Logger.warn("Progress updates are already being received ... ignoring subsequent calls to startProgressUpdates");
        }
    }

    /**
     * Nulling the field lets a later startProgressUpdates schedule a new timer.
     */
    public final void cancelProgressUpdates() {
        if (progressTimer != null) {
            Logger.info("Stopping progress updates");
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Stops before releasing and then nulls the field, so later null checks in onClickPlay and
     * onClickStop see the player as gone.
     */
    public void releasePlayer() {
        if (player == null) {
            Logger.warn("Player has already been released");
        }
        else {
            Logger.info("Stopping audio playback");
            player.stop();

            Logger.info("Releasing player");
            player.release();
            player = null;
        }
    }

    /**
     * Stopping finalizes the output file before release; nulling the field re-enables
     * onClickRecord.
     */
    public final void releaseRecorder() {
        if (recorder == null) {
            Logger.warn("Recorder has already been released");
        }
        else {
            Logger.info("Stopping audio capture");
            recorder.stop();

            Logger.info("Releasing recorder");
            recorder.release();
            recorder = null;
        }
    }

    public void showReadyState() {
        findViewById(R.id.record_button).setVisibility(View.VISIBLE);
        findViewById(R.id.play_button).setVisibility(View.VISIBLE);
        findViewById(R.id.pause_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.stop_button).setVisibility(View.INVISIBLE);
    }

    /**
     * The progress timer stops itself on its next tick because the player is no longer playing.
     */
    public void onClickPause(View view) {
        if (player != null && player.isPlaying()) {
            showPausedState();
            Logger.info("Pausing audio player");
            player.pause();
        }
    }

    /**
     * With no player, it ends any recording and then plays the intent path if it is non-empty, or
     * the recorded file otherwise. The bar's max is set to the duration in milliseconds to match
     * getCurrentPosition. With a paused player, it resumes and restarts the timer that cancelled
     * itself on pause.
     */
    public void onClickPlay(View view) {
        if (player == null) {
            if (recorder != null) {
                onClickStop(null); // Stop recording before beginning playback
            }

            showPlayingState();
            Logger.info("Creating media player");
            player = new MediaPlayer();

            try {
                String outputFile = !TextUtils.isEmpty(playbackPath) ? playbackPath : getOutputFilePath();
                player.setDataSource(outputFile);

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Reaching the end releases the player and resets the bar, so the next
                        // Play builds a fresh player.
                        onClickStop(null);
                    }
                });

                Logger.info("Preparing media player");
                player.prepare();

                Logger.info("Starting playback");
                player.start();

                progressBar.setMax(player.getDuration());
                startProgressUpdates();
            }
            catch (IOException e) {
                Logger.error("prepare() failed");
                player.release();
                player = null;
                showReadyState();
            }
        }
        else {
            if (!player.isPlaying()) {
                showPlayingState();
                Logger.info("Resuming playback");
                player.start();
                startProgressUpdates();
            }
        }
    }

    /**
     * Taps are ignored while recording; the runtime permission check runs only where the platform
     * supports it.
     */
    public void onClickRecord(View view) {
        if (recorder != null) {
            Logger.warn("Recording already in progress - input ignored");
        }
        else {
            if(PermissionsFragment.isRuntimePermissionSupported()) {
                checkPermissionAndRecord();
            } else {
                startRecording();
            }
        }
    }

    /**
     * Ends a recording, which also sets RESULT_OK with the file path, or else ends playback and
     * resets the progress; with neither active it does nothing. Stopping a recording leaves the
     * bar at the elapsed time.
     */
    public void onClickStop(View view) {
        if (recorder != null) {
            releaseRecorder();
            showReadyState();
            // The recording goes back to the card builder's voice message when this screen ends.
            setResult(RESULT_OK, new Intent().putExtra("agi.app.extras.recorded_audio_message", getOutputFilePath()));
        }
        else {
            if (player != null) {
                releasePlayer();
                resetProgress();
                showReadyState();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // No component injects this screen: it tracks through the application's tracker.
        lifecycle = ((AGIBaseApplication) getApplication()).analytics;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);

        // An incoming path starts in the ready layout so Play is offered; otherwise only Record
        // shows.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("agi.app.extras.recorded_audio_message")) {
            String recordedMessage = intent.getStringExtra("agi.app.extras.recorded_audio_message");
            setPlaybackPath(recordedMessage);
        } else {
            showIdleState();
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        currentTimeDisplay = (TextView)findViewById(R.id.current_time_display);

        // Added without a view and found later by this tag in checkPermissionAndRecord.
        PermissionsFragment fragment = PermissionsFragment.newInstance(PermissionsFragment.Permission.RECORD_AUDIO);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment, "agi.app.settings.PermissionsFragment");
        fragmentTransaction.commit();

        updateTimeDisplay(0);
    }

    @Override
    public void onPause()
    {
        // Leaving the screen ends recording or playback, so an unfinished recording still becomes
        // the result.
        onClickStop(null);
        super.onPause();
    }

    @Override
    public void onEnable(PermissionsFragment.Permission permission) {

    }

    @Override
    public void onDisable(PermissionsFragment.Permission permission) {

    }

    @Override
    public void onExecute(PermissionsFragment.Permission permission) {
        // The microphone was granted after Record asked for it.
        startRecording();
    }
}
