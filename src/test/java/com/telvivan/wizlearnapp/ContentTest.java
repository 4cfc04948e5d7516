/*
 * Drives the content library through Robolectric: a student signs in and walks level, subject and
 * topic lists by tapping titles, then the resource list's title search and clear button are
 * checked, along with the screen each resource kind opens and the access record on the server. The
 * open helper runs each step of the walk. It returns the next screen only when the tap started an
 * activity whose class name contains Content, and returns null otherwise. The last part checks
 * that a search filter stays in place after returning from an opened resource.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.VideoViewActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The content library from level to resources, the title search, and access tracking. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before the first test signs in.
        AppDriver.awaitServer();
    }

    // waits for the rows of the screen's list and taps the one with the title
    static Activity open(Activity screen, int listId, int titleId, String title) {
        // The list is filled from the server after the screen starts, so the wait polls until an
        // adapter exists and a row shows the title; the title also labels the wait.
        ListView list = (ListView) screen.findViewById(listId);
        AppDriver.waitFor(title, () -> list.getAdapter() != null && LessonsTest.rows(list, titleId).contains(title));
        // The index found here is the row's adapter position, so it is passed as both position and
        // id of the click below.
        int position = LessonsTest.rows(list, titleId).indexOf(title);
        // The row's own view is built from the adapter so that the click listener receives a real
        // view, as a finger tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only targets whose class name contains Content are launched; any other started activity
        // gives null.
        return next.getComponent().getClassName().contains("Content") ? AppDriver.start(next) : null;
    }

    @Test
    public void libraryIsWalkedSearchedAndOpened() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity levels = MenuTest.open(menu, "Content Library");
        Activity subjects = open(levels, R.id.content_listview, R.id.content_text, "Nursing");
        Activity infos = open(subjects, R.id.content_listview, R.id.content_text, "Infection control");
        Activity resources = open(infos, R.id.content_listview, R.id.content_text, "Hand hygiene basics");
        ListView list = (ListView) resources.findViewById(R.id.conres_listview);
        // Three resources are expected under the chosen topic; the search and clear checks below
        // compare against this full count.
        AppDriver.waitFor("the resources", () -> LessonsTest.rows(list, R.id.cnt_res_title).size() == 3);

        ((EditText) resources.findViewById(R.id.conres_search_edittext)).setText("GUIDANCE");
        // Upper-case GUIDANCE still keeps the two titles containing guidance, in list order, so
        // the search ignores case.
        assertEquals(List.of("Glove guidance", "Gown guidance"), LessonsTest.rows(list, R.id.cnt_res_title));
        resources.findViewById(R.id.conres_clear_btn).performClick();
        // Clearing restores all three rows in their first order, so positions 0 and 1 below refer
        // to the unfiltered list.
        assertEquals(3, LessonsTest.rows(list, R.id.cnt_res_title).size());

        // Row 0 is a video, so its tap starts VideoViewActivity with the file's address in the url
        // extra.
        list.performItemClick(null, 0, 0);
        Intent video = shadowOf(resources).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://elearn.example/NUH/files/handwash.mp4", video.getStringExtra("url"));
        // Row 1 opens in WebViewActivity, which receives the resource title in the type extra.
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(resources).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Glove guidance", web.getStringExtra("type"));
        // The tracking call reaches the server after the tap returns, so the test polls the
        // server's kept log until this topic's id appears.
        AppDriver.waitFor("the access tracked", () -> LessonResourcesTest.kept("CDT_Tracking_SetAccessByDeviceType").contains("topicId=1112"));

        // back from a resource opened after a search, the list stays filtered and a tap opens the row tapped
        ((EditText) resources.findViewById(R.id.conres_search_edittext)).setText("gown");
        list.performItemClick(null, 0, 0);
        // Draining the intent started by this tap leaves the next getNextStartedActivity for the
        // tap made after the return.
        shadowOf(resources).getNextStartedActivity();
        // The loaded list is captured by reference, so a reload can be detected as a different
        // object.
        Object loaded = ReflectionHelpers.getField(resources, "resources");
        AppDriver.returnTo(resources);
        // Returning makes the screen load again; the wait ends once the field holds a new object.
        AppDriver.waitFor("the list loaded again", () -> ReflectionHelpers.getField(resources, "resources") != loaded);
        assertEquals(List.of("Gown guidance"), LessonsTest.rows(list, R.id.cnt_res_title));
        list.performItemClick(null, 0, 0);
        // Position 0 maps to the filtered row, so the opened title is the gown entry and not the
        // unfiltered first row.
        assertEquals("Gown guidance", shadowOf(resources).getNextStartedActivity().getStringExtra("type"));
    }
}
