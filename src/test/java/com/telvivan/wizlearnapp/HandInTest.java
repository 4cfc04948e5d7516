/*
 * Hands media and text in to a mobile project's upload screen, with the test playing the outside
 * apps. Files are written to shared storage folders as a gallery, camera or recorder would write
 * them, and the results are returned to the upload screen by hand. After submit, the server's
 * homework log must hold one line per file with its type, name and MD5. A second visit checks that
 * the five items come back, that a swiped row is removed, and that a confirmed resubmission leaves
 * four lines for the project. The text test sends a description containing an ampersand and
 * expects it unchanged in the log.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.AudioActivity;
import com.telvivan.wizlearnapp.Activities.MPMediaUploadActivity;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Stream;

/** Photos, a video and a recording handed in to a mobile project, and a text entry. */
@RunWith(RobolectricTestRunner.class)
public class HandInTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    // the hand-in screen of the first project's resource at position
    static Activity openHandIn(Activity menu, int position) {
        // Opens the first project's resource list, waits for its statuses, and starts the activity
        // the tap at position opened; in these tests position 1 is the media upload and 0 the text
        // entry.
        Activity sub = LessonResourcesTest.awaitStatuses(MobileProjectTest.openFirstProject(menu));
        return AppDriver.start(LessonResourcesTest.tap(sub, position));
    }

    static File write(File file, String content) {
        try {
            // Missing folders are created so the file can land in a fresh storage directory; any
            // I/O failure becomes an AssertionError and fails the test.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes("UTF-8"));
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Hashes the whole file in one pass and appends each byte as two lowercase hex digits,
        // giving 32 characters, the form the log lines are compared in.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // a choice of the media button's dialog; returns what the app asked another app for
    static Intent choose(Activity upload, int button, int item) {
        upload.findViewById(button).performClick();
        // In the media dialog, item 0 takes from the gallery and item 1 from the camera, as the
        // tests use it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(upload).getNextStartedActivityForResult().intent;
    }

    // the activity that the app started for a result, run to its end, hands its result back
    static void answer(Activity caller, Intent started, Activity callee) {
        // The callee's own result code and intent, set when it finished, are delivered to the
        // caller's onActivityResult.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static ListView list(Activity upload) {
        return (ListView) upload.findViewById(R.id.mp_media_listview);
    }

    @Test
    public void mediaUploadToTheHomeworkHandler() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Two images written to the public Pictures folder give the gallery screen something to
        // list.
        File ward1 = write(new File(pictures, "ward1.jpg"), "first ward photo");
        File ward2 = write(new File(pictures, "ward2.jpg"), "second ward photo");
        Activity upload = openHandIn(AppDriver.signInToMenu("student1", "study1"), 1);
        assertTrue(upload instanceof MPMediaUploadActivity);
        AppDriver.waitFor("the media types", () -> upload.findViewById(R.id.photo_media_btn).getVisibility() == View.VISIBLE);

        // two pictures from the gallery
        Intent pick = choose(upload, R.id.photo_media_btn, 0);
        Activity gallery = AppDriver.start(pick);
        ListView photos = (ListView) gallery.findViewById(android.R.id.list);
        photos.setItemChecked(0, true);
        photos.setItemChecked(1, true);
        // With rows 0 and 1 checked, the positive button finishes the gallery with both pictures
        // as its result.
        gallery.findViewById(android.R.id.button1).performClick();
        answer(upload, pick, gallery);

        // a photo and a video from the camera, which writes its files as the camera app would
        Intent photo = choose(upload, R.id.photo_media_btn, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes that file and
        // answers with a null intent, so the app must use the path it passed.
        File shot = write(new File(((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "camera photo");
        shadowOf(upload).receiveResult(photo, Activity.RESULT_OK, null);
        Intent video = choose(upload, R.id.video_media_btn, 1);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        File clip = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VID_1.mp4"), "camera video");
        // For video, the result carries the clip's file URI as its data instead.
        shadowOf(upload).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        // a recording from AudioActivity, whose microphone output the recorder's file gets
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        upload.findViewById(R.id.audio_media_btn).performClick();
        Intent record = shadowOf(upload).getNextStartedActivityForResult().intent;
        Activity audio = AppDriver.start(record);
        assertTrue(audio instanceof AudioActivity);
        audio.findViewById(R.id.au_record_btn).performClick();
        File voice = write(AudioRecorderHelper.getInstance(audio).getAudioFile(), "recorded voice");
        audio.findViewById(R.id.au_tick_btn).performClick();
        answer(upload, record, audio);

        // Two gallery pictures, a camera photo, a video and a recording give five rows.
        assertEquals(5, list(upload).getAdapter().getCount());
        upload.findViewById(R.id.uploadmedia_submit_btn).performClick();
        AppDriver.waitFor("the uploads", upload::isFinishing);
        List<String> kept = List.of(LessonResourcesTest.kept("homework").split("\n"));
        File[] files = {ward1, ward2, shot, clip, voice};
        String[] types = {"Picture", "Picture", "Picture", "Video", "Audio"};
        for (int i = 0; i < files.length; i++) {
            // Each expected line is the fixed prefix, the media type, the file name and the file's
            // MD5, joined by spaces.
            String sent = "2001 HW202 " + types[i] + " " + files[i].getName() + " " + md5(files[i]);
            assertTrue(sent + " in " + kept, kept.contains(sent));
        }

        // the list comes back; a swiped row is deleted, and the next hand-in replaces the server's
        Activity again = openHandIn(AppDriver.next(AppDriver.launch()), 1);
        AppDriver.waitFor("the media types", () -> again.findViewById(R.id.photo_media_btn).getVisibility() == View.VISIBLE);
        ListView rows = list(again);
        assertEquals(5, rows.getAdapter().getCount());
        // A horizontal swipe across the middle of the first row, from 5 px past the left edge to 5
        // px before the right edge in 50 ms, sent as a down and an up event with no moves between.
        long now = SystemClock.uptimeMillis();
        View row = rows.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rows.getWidth() - 5, y, 0));
        assertEquals(4, rows.getAdapter().getCount());
        again.findViewById(R.id.uploadmedia_submit_btn).performClick();
        // Submitting over an earlier hand-in asks for confirmation, and the positive button
        // accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the new hand-in", again::isFinishing);
        // Only four lines for this project remain, so the new hand-in replaced the earlier five
        // instead of adding to them.
        assertEquals(4, Stream.of(LessonResourcesTest.kept("homework").split("\n")).filter(k -> k.startsWith("2001 HW202 ")).count());
    }

    @Test
    public void textEntryReachesTheServer() {
        Activity upload = openHandIn(AppDriver.signInToMenu("student1", "study1"), 0);
        ((EditText) upload.findViewById(R.id.mp_entry_desc_ed)).setText("Busy night & calm morning");
        upload.findViewById(R.id.uploadmedia_submit_btn).performClick();
        AppDriver.waitFor("the entry", upload::isFinishing);
        // The ampersand must reach the server's log unchanged.
        assertTrue(LessonResourcesTest.kept("homework").contains("2001 HW201 Text Busy night & calm morning"));
    }
}
