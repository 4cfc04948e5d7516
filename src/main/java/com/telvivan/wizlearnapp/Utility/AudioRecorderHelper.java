/*
 * Keeps one shared instance, which holds one MediaRecorder field and one MediaPlayer field.
 * startRecording picks a new timestamped file and records from the microphone into it, and
 * stopRecording finishes the file. playRecord then plays the last recording, building a player
 * through initSetup when none exists. clear releases both objects and forgets the file and the
 * handler.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records audio into <external storage>/asknlearn/Audio as audio_<millis>_rec.3gp and plays a
 * file back; the handler gets message 2003 when playback ends.
 */
public class AudioRecorderHelper {
    private static final String TAG = "AudioRecorderHelper";
    private static AudioRecorderHelper instance;

    private Handler handler;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File audioFile;

    public static AudioRecorderHelper getInstance(Context context) {
        // Created on the first call; every later call gets the same object.
        if (instance == null) {
            instance = new AudioRecorderHelper();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public File getAudioFile() {
        return audioFile;
    }

    public void startRecording() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "asknlearn" + File.separator + "Audio");
        // Creates any missing parent folders; if the folder already exists this does nothing.
        dir.mkdirs();
        // Each call names a new file from the current milliseconds, so older recordings stay on
        // disk and getAudioFile returns only the newest.
        audioFile = new File(dir, "audio_" + System.currentTimeMillis() + "_rec.3gp");
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.v(TAG, e.toString());
        }
    }

    public void stopRecording() {
        // The null check lets stopRecording run when no recorder exists, for example from clear.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    // prepares the player for the file at path
    public void initSetup(String path) {
        // Releases any earlier player first, so only the new player holds audio resources.
        stopPlay();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            Log.v(TAG, e.toString());
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (handler != null) {
                    // The handler is read when playback ends, not when this listener is set, so a
                    // handler set later still gets the message, and none is sent after clear.
                    handler.sendEmptyMessage(2003);
                }
            }
        });
    }

    public void playRecord() {
        // Builds a player from the last recording only when no player exists. A player already
        // prepared by initSetup for another path plays that path instead.
        if (player == null && audioFile != null) {
            initSetup(audioFile.getAbsolutePath());
        }
        if (player != null) {
            player.start();
        }
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // stops and lets go of everything, and forgets the last recording
    public void clear() {
        // Recording stops before playback is released. The recorded file stays on disk; only the
        // reference to it is dropped.
        stopRecording();
        stopPlay();
        audioFile = null;
        handler = null;
    }
}
