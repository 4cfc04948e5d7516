/*
 * Covers the recorders a hand-in can use. The audio screen is reached from the hand-in screen and
 * started twice from the same intent: once untouched and once to record, play and return a clip.
 * The pickup screen lists files already in the audio folder of external storage. The video
 * recorder is driven by hand through its surface callbacks and a camera registered with the
 * shadow. Nothing is really recorded, so bytes are written into the expected files with
 * HandInTest.write. The media player is given a two-second clip, and time is moved by idling the
 * main looper.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.AudioActivity;
import com.telvivan.wizlearnapp.Activities.PickupAudioActivity;
import com.telvivan.wizlearnapp.Activities.VideoMp4RecoderActivity;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Recording audio, picking an earlier recording, recording a video. */
@RunWith(RobolectricTestRunner.class)
public class RecordersTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    @Test
    public void audioIsRecordedPlayedBackAndReturned() {
        // External storage is reported as mounted before the hand-in screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity upload = HandInTest.openHandIn(AppDriver.signInToMenu("student1", "study1"), 1);
        // The media buttons appear after the hand-in screen loads, so the test waits for the audio
        // one.
        AppDriver.waitFor("the media types", () -> upload.findViewById(R.id.audio_media_btn).getVisibility() == View.VISIBLE);
        upload.findViewById(R.id.audio_media_btn).performClick();
        // The intent the hand-in started for a result is kept and used to start two separate audio
        // screens below.
        Intent open = shadowOf(upload).getNextStartedActivityForResult().intent;
        // before anything is recorded, starting over and ticking give no clip
        Activity untouched = AppDriver.start(open);
        untouched.findViewById(R.id.au_reload_btn).performClick();
        untouched.findViewById(R.id.au_tick_btn).performClick();
        assertTrue(untouched.isFinishing());
        // Starting over and ticking with nothing recorded finishes the screen with
        // RESULT_CANCELED, so no path is returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());

        Activity audio = AppDriver.start(open);
        assertTrue(audio instanceof AudioActivity);

        audio.findViewById(R.id.au_record_btn).performClick();
        // The file being recorded to is taken from the recorder helper singleton for this
        // activity.
        File file = AudioRecorderHelper.getInstance(audio).getAudioFile();
        // Bytes are written into that file by hand, so a non-empty clip exists when recording
        // stops.
        HandInTest.write(file, "recorded voice");
        audio.findViewById(R.id.au_stop_btn).performClick();
        assertEquals(View.VISIBLE, audio.findViewById(R.id.au_play_btn).getVisibility());

        // the player plays the two seconds that the recording holds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Play starts the clip that addMediaInfo just gave a length of 2000 ms.
        audio.findViewById(R.id.au_play_btn).performClick();
        // While playing, the stop button is shown in place of play.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.au_stop_btn).getVisibility());
        // Idling three seconds passes the two-second clip, so completion runs and the buttons
        // switch back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.au_play_btn).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.au_stop_btn).getVisibility());

        audio.findViewById(R.id.au_tick_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        // The result carries the recorded File itself as a serializable "audio_path" extra.
        assertEquals(file, shadowOf(audio).getResultIntent().getSerializableExtra("audio_path"));
    }

    @Test
    public void earlierRecordingIsPickedAndReturned() {
        // Files go into asknlearn/Audio under external storage, the folder the pickup screen
        // reads.
        File dir = new File(Environment.getExternalStorageDirectory(), "asknlearn/Audio");
        HandInTest.write(new File(dir, "audio_1700000000000_rec.3gp"), "an earlier recording");
        // a file named without a time is listed too
        HandInTest.write(new File(dir, "audio_notes.3gp"), "a copied recording");
        // setup runs the whole start-up, so the list is filled when get returns.
        Activity pickup = Robolectric.buildActivity(PickupAudioActivity.class).setup().get();
        ListView list = (ListView) pickup.findViewById(R.id.au_pick_listview);
        List<String> names = LessonsTest.rows(list, R.id.audio_name_tv);
        // Both files are listed, the one whose name has no time as well.
        assertEquals(2, names.size());
        // The row is found by name, since the test assumes no order of the two files.
        int timed = names.indexOf("audio_1700000000000_rec.3gp");
        // The timed file's row shows a creation line starting "Created on ".
        assertTrue(LessonsTest.rows(list, R.id.au_created_tv).get(timed).startsWith("Created on "));
        list.performItemClick(null, timed, timed);
        assertEquals(Activity.RESULT_OK, shadowOf(pickup).getResultCode());
        // Picking a row returns its file name, not a path, in the "filename" extra.
        assertEquals("audio_1700000000000_rec.3gp", shadowOf(pickup).getResultIntent().getStringExtra("filename"));
    }

    @Test
    public void videoIsRecordedAndReturned() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0, so the recorder has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Activity recorder = Robolectric.buildActivity(VideoMp4RecoderActivity.class).setup().get();
        // the display hands the activity its surface
        SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.surfaceview);
        // Every callback on the fake holder is told the surface exists and has a 176 x 144 size,
        // as a display would report it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 176, 144);
        }
        // the screen goes to the background while recording, past the five minutes, and comes back
        recorder.findViewById(R.id.video_record_start_btn).performClick();
        // Destroying the surface while recording sends the screen to the background.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // Six minutes of idle time pass the five-minute limit while the surface is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // The surface is created and sized again as the screen comes back.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 176, 144);
        }
        // After coming back, the use or recapture buttons are shown for the recording that ended.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.use_or_recapture_btn_container).getVisibility());
        recorder.findViewById(R.id.recapture_video_btn).performClick();

        // Two presses of the start button make a fresh clip, which the use button then returns.
        recorder.findViewById(R.id.video_record_start_btn).performClick();
        recorder.findViewById(R.id.video_record_start_btn).performClick();
        recorder.findViewById(R.id.use_video_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String uri = shadowOf(recorder).getResultIntent().getDataString();
        // The result is a file URI ending in video_, eight digits, an underscore, six digits and
        // .mp4.
        assertTrue(uri, uri.startsWith("file://") && uri.matches(".*/video_\\d{8}_\\d{6}\\.mp4"));
    }
}
