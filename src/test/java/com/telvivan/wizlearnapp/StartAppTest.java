/*
 * Runs the app from its launch through Robolectric's AppDriver. With no stored puid, the splash
 * finishes and opens the school step, and the step after that is the sign-in screen with NUH in
 * its school box. With a puid and school id already in the wizlearn_preference file, the splash
 * leads straight to the menu.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.SchoolActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash opens the school step and the sign-in screen, or the menu for a stored puid. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void noStoredPuidOpensSchoolThenSignIn() {
        Activity splash = AppDriver.launch();
        assertTrue(splash.isFinishing());
        Activity school = AppDriver.next(splash);
        assertTrue(school instanceof SchoolActivity);
        Activity login = AppDriver.next(school);
        assertTrue(login instanceof LoginActivity);
        assertEquals("NUH", ((TextView) login.findViewById(R.id.school_search_box)).getText().toString());
        System.out.println("Reached screen: " + login.getClass().getSimpleName());
    }

    @Test
    public void storedPuidOpensMenu() {
        // commit writes the values synchronously, so they are stored before the launch below.
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("puid", "2001").putString("school_id", "NUH").commit();
        assertTrue(AppDriver.next(AppDriver.launch()) instanceof MenuActivity);
    }
}
