/*
 * Exercises the Lessons screen end to end: it signs in, opens Lessons from the menu and switches
 * the stored "school_id" preference between "NUH" and "OFFLINE" so that a load either reaches the
 * server or fails. The single test depends on the order of its steps. A first failing load must
 * finish the screen. A good load must fill the list before the offline opening can show the same
 * two titles. The pull must then reload that same list before a row is clicked to open its
 * resources. The helpers rows, pullDown and openLessons are shared with the other screen tests.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The lesson list from the server, kept in SQLite, refreshed by a pull; a lesson opens its resources. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test of the class, so every test can assume the server is
        // answering.
        AppDriver.awaitServer();
    }

    // the texts of the rows' title views, header and footer rows left out
    static List<String> rows(ListView list, int titleId) {
        // Collects the titles in adapter order, so the order of the list returned is the order the
        // screen shows.
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row each time,
            // so no row carries text left over from another position.
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(titleId);
            // A row without a view of this id gives null here and is skipped rather than failing
            // the cast or the read.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static void pullDown(ListView list) {
        // Both events share one down time. The lift comes 100 ms later and 290 px lower (y 10 to
        // 300), a downward drag starting near the top of the list.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    static Activity openLessons(Activity menu) {
        final Activity lessons = MenuTest.open(menu, "Lessons");
        // Waits on both conditions, so the screen returned has rows and no refresh still running
        // that could clear them.
        AppDriver.waitFor("the lessons", () -> !Lessons.getInstance(lessons).isRefreshing
                && rows((ListView) lessons.findViewById(R.id.mobilepro_listview), R.id.mobile_pro_title).size() > 0);
        return lessons;
    }

    @Test
    public void lessonsListKeptOfflineRefreshedAndOpened() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        // a first load that fails closes the screen, and the next opening loads again
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "OFFLINE").commit();
        // With the "OFFLINE" school the first load fails, and waitFor polls isFinishing until the
        // screen closes itself.
        Activity failed = MenuTest.open(menu, "Lessons");
        AppDriver.waitFor("the failure", failed::isFinishing);
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "NUH").commit();
        // The school is set back to "NUH" first, so this opening reaches the server and stores the
        // lessons the offline step reads next.
        Activity lessons = openLessons(menu);
        assertTrue(lessons instanceof LessonActivity);
        ListView list = (ListView) lessons.findViewById(R.id.mobilepro_listview);
        List<String> expected = List.of("Hand hygiene", "Fall prevention");
        assertEquals(expected, rows(list, R.id.mobile_pro_title));

        // with the server out of reach, the list comes from SQLite
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "OFFLINE").commit();
        // The offline screen's rows are asserted straight after it opens, with no wait, so they
        // must already be filled when open returns.
        Activity offline = MenuTest.open(menu, "Lessons");
        assertEquals(expected, rows((ListView) offline.findViewById(R.id.mobilepro_listview), R.id.mobile_pro_title));
        // Restored to "NUH" so that the pull below goes to the server again.
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "NUH").commit();

        // a pull reloads the list from the server
        pullDown(list);
        // Straight after the pull the list shows no title rows, so the reload empties it before
        // refilling it.
        assertEquals(0, rows(list, R.id.mobile_pro_title).size());
        // Two rows are expected, the same count as the two titles first loaded.
        AppDriver.waitFor("the reload", () -> rows(list, R.id.mobile_pro_title).size() == 2);

        // Clicks position 1 with id 1; AppDriver.next then gives the screen the click started.
        list.performItemClick(null, 1, 1);
        Activity sub = AppDriver.next(lessons);
        assertTrue(sub instanceof LessonSubActivity);
        final ListView resources = (ListView) sub.findViewById(R.id.mobpro_listview);
        // The resource count is read at once, while the statuses are still arriving, as the wait
        // below shows.
        assertEquals(10, resources.getAdapter().getCount());
        // The statuses arrive after the rows, so the test waits until some row's status view reads
        // "Completed".
        AppDriver.waitFor("the statuses", () -> rows(resources, R.id.mobsub_resource_status).contains("Completed"));
    }
}
