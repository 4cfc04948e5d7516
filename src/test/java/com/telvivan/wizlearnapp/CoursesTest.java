/*
 * Runs the course screens end to end against the test server. The course list appears in an
 * expected order and shows the same titles when the school id in shared preferences is switched to
 * OFFLINE, then reloads on a pull-down once the real id is back. A course leads to its info page
 * and its sections, and each resource of a section is tapped in turn. A page opens by address, a
 * video and a text file download on the first tap and open on the second, and a SCORM item and a
 * quiz are fetched to see what the server serves. The server's logs must show the video's time and
 * the resource and course tracking.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.CourseResActivity;
import com.telvivan.wizlearnapp.Activities.InfoActivity;
import com.telvivan.wizlearnapp.Activities.TextReadActivity;
import com.telvivan.wizlearnapp.Activities.VideoViewActivity;
import com.telvivan.wizlearnapp.Utility.CourseHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Courses, kept in SQLite; a course's info, sections and resources, time sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    static Activity openCourses(Activity menu) {
        Activity courses = MenuTest.open(menu, "Courses");
        ListView list = (ListView) courses.findViewById(R.id.course_listview);
        // The wait ends only when both courses are drawn, so callers can read the rows at once.
        AppDriver.waitFor("the courses", () -> LessonsTest.rows(list, R.id.mobile_pro_title).size() == 2);
        return courses;
    }

    static Intent tap(Activity res, int position) {
        ListView list = (ListView) res.findViewById(R.id.sec_res_listview);
        // Builds the row's view from the adapter so the click carries a real view, and returns the
        // intent the tap started, or null when the tap only began a download.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(res).getNextStartedActivity();
    }

    @Test
    public void coursesKeptOfflineAndTheirResourcesOpen() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity courses = openCourses(menu);
        ListView list = (ListView) courses.findViewById(R.id.course_listview);
        // Expected order of the two course titles, reused for the offline check.
        List<String> newestFirst = List.of("Medication safety", "Wound care");
        assertEquals(newestFirst, LessonsTest.rows(list, R.id.mobile_pro_title));
        // The list being enabled with pull-to-refresh on again is taken as the end of the first
        // load and save, which must finish before the server is made unreachable.
        AppDriver.waitFor("the courses saved", () -> list.isEnabled() && ((com.telvivan.wizlearnapp.ThirdParty.NiuListView) list).ismEnablePullRefresh());

        // Under OFFLINE, requests fail (the discipline test sees a network error that way), so
        // this second Courses screen can only show titles kept from the first load.
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "OFFLINE").commit();
        Activity offline = MenuTest.open(menu, "Courses");
        assertEquals(newestFirst, LessonsTest.rows((ListView) offline.findViewById(R.id.course_listview), R.id.mobile_pro_title));
        // The real id is restored before the pull-down so the reload reaches the server; commit
        // writes it at once, before the next request reads it.
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "NUH").commit();
        LessonsTest.pullDown(list);
        AppDriver.waitFor("the reload", () -> LessonsTest.rows(list, R.id.mobile_pro_title).size() == 2);

        list.performItemClick(null, 1, 1);
        Activity sections = AppDriver.next(courses);
        sections.findViewById(R.id.cousec_info_btn).performClick();
        Activity info = AppDriver.next(sections);
        assertTrue(info instanceof InfoActivity);
        // The info screen loads HTML data rather than an address, so the check reads that data for
        // a phrase of the course's info.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadDataWithBaseURL().data.contains("five rights"));

        ((ListView) sections.findViewById(R.id.coursec_listview)).performItemClick(null, 0, 0);
        Activity res = AppDriver.next(sections);
        assertTrue(res instanceof CourseResActivity);
        ListView resList = (ListView) res.findViewById(R.id.sec_res_listview);
        // Rows appear before the per-resource statuses come from the server; waiting for a
        // Completed status keeps the taps from racing that update.
        AppDriver.waitFor("the statuses", () -> resList.getAdapter() != null
                && LessonsTest.rows(resList, R.id.mobsub_resource_status).contains("Completed"));

        assertEquals("https://elearn.example/NUH/pages/med-safety.html", tap(res, 0).getStringExtra("url"));
        // Null means the first tap on the video began a download instead of opening it; the wait
        // then needs both the file and the completion toast.
        assertEquals(null, tap(res, 1));
        AppDriver.waitFor("handwash.mp4", () -> Utils.isFileExist("handwash.mp4") && "Download completed!".equals(ShadowToast.getTextOfLatestToast()));
        Activity video = AppDriver.start(tap(res, 1));
        assertTrue(video instanceof VideoViewActivity);
        AppDriver.close(video);
        // Closing the video sends its watched time, which the server logs under this course id.
        AppDriver.waitFor("the video's time", () -> LessonResourcesTest.kept("SetResourceDuration").contains("courseid=302"));
        assertEquals(null, tap(res, 2));
        // This wait reads the row's downloading flag rather than the toast, because the video's
        // completion toast is still the latest one and would end the wait at once.
        AppDriver.waitFor("notes.txt", () -> Utils.isFileExist("notes.txt") && !((com.telvivan.wizlearnapp.Objects.SectionResource)
                resList.getAdapter().getItem(2)).isDownloading());
        Activity text = AppDriver.start(tap(res, 2));
        assertTrue(text instanceof TextReadActivity);
        // The course id travels in the les_id extra of the text screen.
        assertEquals("302", text.getIntent().getStringExtra("les_id"));
        // Row 3 opens by data URI and row 4 by the url extra; fetching each and finding a marker
        // word shows that the server serves the SCORM page and the quiz.
        assertTrue(WebModuleTest.fetch(tap(res, 3).getDataString()).contains("Course_Scorm"));
        assertTrue(WebModuleTest.fetch(tap(res, 4).getStringExtra("url")).contains("QuizTake"));
        AppDriver.waitFor("the taps tracked", () -> LessonResourcesTest.kept("TrackCourseResource").contains("resourceid=30215"));
        // The course-level tracking log is read only after the per-resource log has arrived.
        assertTrue(LessonResourcesTest.kept("TrackCourse").contains("courseid=302"));
    }
}
