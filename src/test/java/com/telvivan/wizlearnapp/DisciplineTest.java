/*
 * Walks a teacher through discipline entry. With the server unreachable, the level list ends in a
 * network error toast. After that, a level and a class are chosen, and the class report lists
 * students with merit, demerit and total point counts. A merit and then a demerit are entered for
 * the first student. Each report call opens a fresh report screen from the same class screen, so
 * the counts are read again after each entry and compared by difference. The expected totals
 * follow from a merit adding two points and a demerit taking one away.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.telvivan.wizlearnapp.Activities.StudReportActivity;
import com.telvivan.wizlearnapp.Activities.StudReportDesActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Level and class, the class's report, a merit and a demerit entered and counted. */
@RunWith(RobolectricTestRunner.class)
public class DisciplineTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    static Spinner choose(Activity screen, int spinnerId, int position) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        // Choices load after the screen starts, and the spinner may be hidden until then, so the
        // wait needs it visible with an entry at the requested position.
        AppDriver.waitFor("the choices", () -> spinner.getVisibility() == View.VISIBLE && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // Idling the main looper runs the selection listener, and any choices it loads, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return spinner;
    }

    static Activity report(Activity classes) {
        classes.findViewById(R.id.discipline_next_btn).performClick();
        Activity report = AppDriver.next(classes);
        assertTrue(report instanceof StudReportActivity);
        ListView list = AnnouncementsTest.list(report, R.id.stud_report_listview);
        return report;
    }

    // enters an item of the tab for the first student of the report, telling a teacher and a master
    static void enter(Activity report, boolean merit) {
        ListView list = AnnouncementsTest.list(report, R.id.stud_report_listview);
        list.performItemClick(null, 0, 0);
        Activity entry = AppDriver.next(report);
        assertTrue(entry instanceof StudReportDesActivity);
        // Merit is the default tab; for a demerit the tab is switched before any item is chosen,
        // so the item list belongs to that tab.
        if (!merit) {
            entry.findViewById(R.id.demerit_btn).performClick();
        }
        // Notify is pressed before the teacher and discipline spinners are chosen below.
        entry.findViewById(R.id.person_notify_btn).performClick();
        choose(entry, R.id.stud_des_item_spinner, 1);
        choose(entry, R.id.stud_des_teacher_spinner, 1);
        choose(entry, R.id.stud_des_discipline_spinner, 1);
        entry.findViewById(R.id.stud_dis_submit_btn).performClick();
        // The entry screen finishes once the submit is accepted, and the toast confirms the add.
        AppDriver.waitFor("the entry", entry::isFinishing);
        assertEquals("Added Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meritAndDemeritAreEnteredAndCounted() {
        Activity menu = AppDriver.signInToMenu("teacher1", "teach&1");
        // levels that cannot be had are told, not waited for
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "OFFLINE").commit();
        Activity unreachable = MenuTest.open(menu, "Discipline");
        // Under OFFLINE the wait ends when the level progress bar is gone, not when levels arrive,
        // and the network error toast must be shown.
        AppDriver.waitFor("the failure", () -> unreachable.findViewById(R.id.discipline_level_progressbar).getVisibility() == View.GONE);
        assertEquals("Network connection error !", ShadowToast.getTextOfLatestToast());
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "NUH").commit();

        Activity classes = MenuTest.open(menu, "Discipline");
        // a class chosen under another level is not kept
        choose(classes, R.id.discipline_level_spinner, 1);
        choose(classes, R.id.discipline_class_spinner, 2);
        // Switching to level 2 must drop the class picked under level 1, so Next is refused with a
        // toast and starts no activity.
        choose(classes, R.id.discipline_level_spinner, 2);
        classes.findViewById(R.id.discipline_next_btn).performClick();
        assertEquals("You have to choose a class.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(classes).getNextStartedActivity());
        choose(classes, R.id.discipline_level_spinner, 1);
        choose(classes, R.id.discipline_class_spinner, 2);
        Activity report = report(classes);
        ListView list = (ListView) report.findViewById(R.id.stud_report_listview);
        assertEquals(List.of("Lim Wei Jie", "Chua Li Ting"), LessonsTest.rows(list, R.id.stud_report_name_tv));
        // Counts are read before any entry, so the later asserts compare by difference whatever
        // the server starts with.
        int merits = Integer.parseInt(LessonsTest.rows(list, R.id.stud_report_merit_tv).get(0));
        int points = Integer.parseInt(LessonsTest.rows(list, R.id.stud_report_totalpoint_tv).get(0));

        // no item chosen: the merit item picked before the switch to demerits does not count
        list.performItemClick(null, 0, 0);
        // This entry screen is only submitted empty, to show that an item picked on the merit tab
        // is cleared by the switch to demerit.
        Activity entry = AppDriver.next(report);
        choose(entry, R.id.stud_des_item_spinner, 1);
        entry.findViewById(R.id.demerit_btn).performClick();
        entry.findViewById(R.id.stud_dis_submit_btn).performClick();
        // The expected text matches the toast as the app shows it.
        assertEquals("Incident Date and Item cammot be empty.", ShadowToast.getTextOfLatestToast());

        enter(report, true);
        Activity after = report(classes);
        ListView counted = AnnouncementsTest.list(after, R.id.stud_report_listview);
        assertEquals("" + (merits + 1), LessonsTest.rows(counted, R.id.stud_report_merit_tv).get(0));
        // A merit adds one to the merit count and two to the total, for example 10 points become
        // 12.
        assertEquals("" + (points + 2), LessonsTest.rows(counted, R.id.stud_report_totalpoint_tv).get(0));
        int demerits = Integer.parseInt(LessonsTest.rows(counted, R.id.stud_report_demerit_tv).get(0));

        enter(after, false);
        ListView again = AnnouncementsTest.list(report(classes), R.id.stud_report_listview);
        assertEquals("" + (demerits + 1), LessonsTest.rows(again, R.id.stud_report_demerit_tv).get(0));
        // A demerit adds one to the demerit count and takes one point away, so the total ends one
        // above the start, for example 12 becomes 11.
        assertEquals("" + (points + 1), LessonsTest.rows(again, R.id.stud_report_totalpoint_tv).get(0));
        // The server's discipline log must hold the merit record, matched as the server keeps it.
        assertTrue(LessonResourcesTest.kept("discipline").contains("2001|Merit|M1|"));
    }
}
