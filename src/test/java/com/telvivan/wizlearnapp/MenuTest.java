/*
 * Drives the main menu, which lists its entries in a ListView. titles reads each row's label
 * through the adapter. open finds a label, clicks its row and returns the screen that starts, and
 * the other test classes reach their screens through it. The tests cover parents' modules that the
 * server turns off and logout back to sign-in.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The menu's entries, the parents' module flags and logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    static List<String> titles(Activity menu) {
        ListView list = (ListView) menu.findViewById(R.id.menu_listview);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is expected to carry a menu_text view, since the text is read with no null
            // check.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menu_text);
            titles.add(text.getText().toString());
        }
        return titles;
    }

    // clicks the menu row with the title and returns the screen it opens
    static Activity open(Activity menu, String title) {
        ListView list = (ListView) menu.findViewById(R.id.menu_listview);
        // A label that no row carries gives position -1, which is passed to the click as it is.
        int position = titles(menu).indexOf(title);
        list.performItemClick(null, position, position);
        // AppDriver.next returns the activity the menu started after the click.
        return AppDriver.next(menu);
    }

    @Test
    public void parentMenuHidesModulesTheServerTurnsOff() {
        // Writes the identity preferences directly instead of signing in: puid "3001", school
        // "NUH" and the parent flag.
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).edit()
                .putString("puid", "3001").putString("school_id", "NUH").putBoolean("is_parent", true).commit();
        // The launched screen starts the next one, which is taken as the menu because the stored
        // puid stands for a signed-in user.
        final Activity menu = AppDriver.next(AppDriver.launch());
        // a student's menu has it (WebModuleTest opens it)
        AppDriver.waitFor("the parents' module flags", () -> !titles(menu).contains("Attendance Report"));
        // Survey is still listed, so only the modules turned off disappear.
        assertTrue(titles(menu).contains("Survey"));
    }

    @Test
    public void logoutReturnsToSignInKeepingTheSchool() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        menu.findViewById(R.id.menu_logout_btn).performClick();
        // Logout finishes the menu before the sign-in screen is taken below.
        assertTrue(menu.isFinishing());
        Activity login = AppDriver.next(menu);
        assertTrue(login instanceof LoginActivity);
        // The school search box is refilled with the school that was in use.
        assertEquals("NUH", ((TextView) login.findViewById(R.id.school_search_box)).getText().toString());
        // The puid preference is removed, so a later launch no longer counts as signed in.
        assertFalse(AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).contains("puid"));
    }
}
