/*
 * Drives the Mobile Projects screen, a LessonActivity that holds a ViewPager of two pages
 * ("Normal" and "Preview"), each with its own ListView. The Lessons singleton is shared by the
 * screen and both pages. Its isRefreshing flag tells when a load is done, and its monitor is held
 * while a reply is saved. openProjects waits until both pages exist and the first is filled.
 * openFirstProject then opens a project's resources for other tests. The second test holds that
 * monitor to force the pages to be built while the reply is still being saved.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp_nuhs.R;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Mobile projects in a pager with normal and preview tabs and the title indicator. */
@RunWith(RobolectricTestRunner.class)
public class MobileProjectTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    static ListView page(ViewPager pager, int index) {
        // Takes the list of a page by the pager's child index. The tests treat index 0 as "Normal"
        // and 1 as "Preview".
        return (ListView) pager.getChildAt(index).findViewById(R.id.mp_fragment_lisview);
    }

    static ViewPager openProjects(Activity menu) {
        final Activity projects = MenuTest.open(menu, "Mobile Projects");
        final ViewPager pager = (ViewPager) projects.findViewById(R.id.mp_viewpager);
        // All three conditions must hold: no refresh running, both pages laid out and at least one
        // title on the first page.
        AppDriver.waitFor("the projects", () -> !Lessons.getInstance(projects).isRefreshing
                && pager.getChildCount() == 2 && LessonsTest.rows(page(pager, 0), R.id.mobile_pro_title).size() > 0);
        return pager;
    }

    // the resources of the first project on the normal tab
    static Activity openFirstProject(Activity menu) {
        ViewPager pager = openProjects(menu);
        // Clicks position 1 with id 1 on the "Normal" page.
        page(pager, 0).performItemClick(null, 1, 1);
        // The pager's context is the projects activity, which is the one that starts the resources
        // screen.
        return AppDriver.next((Activity) pager.getContext());
    }

    @Test
    public void normalAndPreviewTabs() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        final ViewPager pager = openProjects(menu);
        Activity projects = (Activity) pager.getContext();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Once loaded, the screen-wide loading bar is hidden and the pager and title indicator are
        // shown.
        assertEquals(View.GONE, projects.findViewById(R.id.loading_mobilepro_bar).getVisibility());
        assertEquals(View.VISIBLE, projects.findViewById(R.id.mp_title_indicator).getVisibility());
        assertTrue(projects.findViewById(R.id.mp_title_indicator) instanceof TitlePageIndicator);
        assertEquals("Normal", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Preview", pager.getAdapter().getPageTitle(1).toString());
        // Each page lists only its own project: "Ward diary" on "Normal" and "Poster draft" on
        // "Preview".
        assertEquals(List.of("Ward diary"), LessonsTest.rows(page(pager, 0), R.id.mobile_pro_title));
        assertEquals(List.of("Poster draft"), LessonsTest.rows(page(pager, 1), R.id.mobile_pro_title));
    }

    @Test
    public void replyBeforeThePagesAreMadeFillsBothPages() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        // Clicks the menu row by hand instead of using MenuTest.open, so the started intent can be
        // turned into an activity here with only create run.
        int position = MenuTest.titles(menu).indexOf("Mobile Projects");
        ((ListView) menu.findViewById(R.id.menu_listview)).performItemClick(null, position, position);
        // the screen is made, but not shown: its pager lays out no page until it is
        ActivityController<LessonActivity> controller = Robolectric.buildActivity(LessonActivity.class,
                shadowOf(menu).getNextStartedActivity()).create();
        // After create alone the screen exists but its pager has laid out no page yet.
        final LessonActivity projects = controller.get();
        final ViewPager pager = (ViewPager) projects.findViewById(R.id.mp_viewpager);
        // saving the reply waits for the lessons' lock, so the pages are made while it is saved
        synchronized (Lessons.getInstance(projects)) {
            AppDriver.waitFor("the reply", () -> projects.findViewById(R.id.loading_mobilepro_bar).getVisibility() == View.GONE);
            controller.start().resume().visible();
            AppDriver.waitFor("the pages", () -> pager.getChildCount() == 2);
        }
        // After the monitor is released, the test waits until the refresh is over and both pages'
        // own loading bars are hidden.
        AppDriver.waitFor("both pages", () -> !Lessons.getInstance(projects).isRefreshing
                && pager.getChildAt(0).findViewById(R.id.loading_mp_fragment_bar).getVisibility() == View.GONE
                && pager.getChildAt(1).findViewById(R.id.loading_mp_fragment_bar).getVisibility() == View.GONE);
        // Both pages show the same lists as when the reply comes after the pages are made.
        assertEquals(List.of("Ward diary"), LessonsTest.rows(page(pager, 0), R.id.mobile_pro_title));
        assertEquals(List.of("Poster draft"), LessonsTest.rows(page(pager, 1), R.id.mobile_pro_title));
    }
}
