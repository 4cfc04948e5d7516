/*
 * Checks a lesson's resource list row by row against the test server. Web pages open by address.
 * Video, image, audio, text and PDF files download on the first tap and open on the second. A
 * SCORM item and a quiz are fetched to see what the server serves, and a document only downloads.
 * Time spent in the video and text screens and the taps on resources are read back from the
 * server's logs through kept, and the lesson id must be in the local lesson_track table.
 * awaitStatuses, tap and kept are also used by the other test classes, and the second test feeds
 * scan results to a project's QR web view.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.telvivan.wizlearnapp.Activities.LessonInfoActivity;
import com.telvivan.wizlearnapp.Activities.QRWebViewActivity;
import com.telvivan.wizlearnapp.Activities.TextReadActivity;
import com.telvivan.wizlearnapp.Activities.VideoViewActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Activities.ZoomImageActivity;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A lesson's resources, each kind opening its screen, and the QR web view. */
@RunWith(RobolectricTestRunner.class)
public class LessonResourcesTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    // from the menu entry, the resources of the first row
    static Activity openFirstLesson() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity lessons = LessonsTest.openLessons(menu);
        ((ListView) lessons.findViewById(R.id.mobilepro_listview)).performItemClick(null, 1, 1);
        return awaitStatuses(AppDriver.next(lessons));
    }

    // waits until the server's statuses of the resources are in
    static Activity awaitStatuses(Activity sub) {
        ListView list = (ListView) sub.findViewById(R.id.mobpro_listview);
        // Statuses arrive after the rows, so the wait ends once any row shows non-empty status
        // text.
        AppDriver.waitFor("the statuses", () -> list.getAdapter() != null
                && LessonsTest.rows(list, R.id.mobsub_resource_status).stream().anyMatch(s -> !s.isEmpty()));
        return sub;
    }

    // taps the resource row and returns what the app opened, or null
    static Intent tap(Activity sub, int position) {
        ListView list = (ListView) sub.findViewById(R.id.mobpro_listview);
        // The row view comes from the adapter so the click carries a real view; a tap that only
        // starts a download leaves no started intent, so null is returned.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(sub).getNextStartedActivity();
    }

    // the first tap downloads the file into the app's folder, the next one opens it
    static Activity download(Activity sub, int position, String name) {
        // The first tap must start no activity, only a download, and the wait needs both the file
        // and the completion toast.
        assertEquals(null, tap(sub, position));
        AppDriver.waitFor(name, () -> Utils.isFileExist(name) && "Download completed!".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts keeps the next download's wait from ending early on this toast.
        ShadowToast.reset();
        return AppDriver.start(tap(sub, position));
    }

    static String kept(String kind) {
        // The test server returns, as text, what it recorded of one kind at a fixed path, and
        // callers search that text with contains.
        return WebModuleTest.fetch("https://elearn.example/_kept/" + kind);
    }

    @Test
    public void eachResourceKindOpensAndTimeIsRecorded() {
        Activity sub = openFirstLesson();
        Intent web = tap(sub, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://elearn.example/NUH/pages/hygiene.html", web.getStringExtra("url"));

        Activity video = download(sub, 1, "handwash.mp4");
        assertTrue(video instanceof VideoViewActivity);
        assertEquals("1002", video.getIntent().getStringExtra("res_id"));
        // The video screen gets the resource id and a flag marking it as a lesson resource.
        assertTrue(video.getIntent().getBooleanExtra("is_lesson", false));
        AppDriver.close(video);
        // Closing the video sends its viewing time, which shows up in the duration log under this
        // resource id.
        AppDriver.waitFor("the video's time", () -> kept("SetResourceDuration").contains("resourceid=1002"));

        Activity image = download(sub, 2, "poster.png");
        assertTrue(image instanceof ZoomImageActivity);
        assertEquals("1003", image.getIntent().getStringExtra("res_id"));

        // Row 3 opens in a web view whose address serves a page naming document 77.
        assertTrue(WebModuleTest.fetch(tap(sub, 3).getStringExtra("url")).contains("document 77"));

        assertEquals(null, tap(sub, 4));
        AppDriver.waitFor("briefing.mp3", () -> Utils.isFileExist("briefing.mp3") && ShadowToast.getTextOfLatestToast().equals("Download completed!"));
        tap(sub, 4);
        // Audio opens no activity: after its download a second tap shows a dialog naming the file.
        assertEquals("briefing.mp3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_filename_textview)).getText().toString());

        Activity text = download(sub, 5, "notes.txt");
        assertTrue(text instanceof TextReadActivity);
        // The text is read in after the screen starts, so the wait ends once the view shows text
        // beginning with Wash.
        AppDriver.waitFor("the text", () -> ((TextView) text.findViewById(R.id.read_text_tv)).getText().toString().startsWith("Wash"));
        AppDriver.close(text);
        AppDriver.waitFor("the text's time", () -> kept("SetResourceDuration").contains("resourceid=1006"));

        Activity pdf = download(sub, 6, "handbook.pdf");
        assertTrue(pdf instanceof MuPDFActivity);

        Intent scorm = tap(sub, 7);
        assertEquals(Intent.ACTION_VIEW, scorm.getAction());
        // SCORM opens by ACTION_VIEW with the page in the data URI; fetching it shows the lesson
        // and resource ids the server received.
        assertTrue(WebModuleTest.fetch(scorm.getDataString()).contains("lesson 101 resource 1008"));
        assertTrue(WebModuleTest.fetch(tap(sub, 8).getStringExtra("url")).contains("QuizTake"));

        assertEquals(null, tap(sub, 9));
        // Row 9 only downloads, and only the file's presence is awaited.
        AppDriver.waitFor("checklist.doc", () -> Utils.isFileExist("checklist.doc"));

        sub.findViewById(R.id.mobilinfo_wrap).performClick();
        Activity info = AppDriver.next(sub);
        assertTrue(info instanceof LessonInfoActivity);
        // The info header opens LessonInfoActivity, which shows the lesson duration.
        assertEquals("Duration: 30", ((TextView) info.findViewById(R.id.lesinfo_dura_tv)).getText().toString());

        AppDriver.close(sub);
        // After the resource screen closes, the first row of the local lesson_track table must
        // hold lesson 101.
        Cursor track = new DataBaseHelper(sub).getReadableDatabase().rawQuery("select lesson_id from lesson_track", null);
        assertTrue(track.moveToFirst());
        assertEquals(101, track.getInt(0));
        // Tracking of the last tapped row, 1009, must reach the server.
        AppDriver.waitFor("the taps tracked", () -> kept("TrackLessonResource").contains("resourceid=1009"));
    }

    @Test
    public void scannedLinkOpensInQrWebView() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity project = awaitStatuses(MobileProjectTest.openFirstProject(menu));
        Activity qr = AppDriver.start(tap(project, 2));
        assertTrue(qr instanceof QRWebViewActivity);
        WebView webView = (WebView) qr.findViewById(R.id.qr_wv);
        // Row 2 of the first project is a QR page, which loads its start address in the web view.
        assertEquals("https://elearn.example/NUH/pages/ward-map.html", shadowOf(webView).getLastLoadedUrl());

        String link = "https://elearn.example/NUH/pages/ward-exits.html";
        // A scan comes back as the barcode scanner's activity result, and a URL result is loaded
        // in the same web view.
        shadowOf(qr).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        shadowOf(qr).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "bed 12"));
        // A result that is not a URL is refused with a toast.
        assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
    }
}
