/*
 * Covers the sign-in outcomes through AppDriver: a good sign-in stores the identity preferences
 * and opens the menu, and a wrong password leaves an alert on the login screen. An unregistered
 * parent is sent to a WebView registration page, and an empty field gives a toast and starts
 * nothing. The server is awaited once for the class, before any test runs.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    @Test
    public void signInStoresPuidAndRoleAndOpensMenu() {
        // the password holds '&', which must survive the credential packing
        Activity menu = AppDriver.signInToMenu("teacher1", "teach&1");
        assertTrue(menu instanceof MenuActivity);
        SharedPreferences prefs = AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
        // Sign-in stores the id, role and school as strings in "wizlearn_preference", which later
        // screens and MenuTest read back.
        assertEquals("1001", prefs.getString("puid", null));
        assertEquals("2", prefs.getString("role", null));
        assertEquals("NUH", prefs.getString("school_id", null));
        // The password is never kept among the stored preferences.
        assertFalse(prefs.contains("password"));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        final Activity login = AppDriver.signIn("student1", "wrong");
        // The alert only appears once the server has replied, so the test waits for it, unlike the
        // toast case below.
        AppDriver.waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid credentials. Please enter a valid userid and password.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The login screen stays open so the user can try again.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void unregisteredParentOpensRegistrationPage() {
        Activity login = AppDriver.signIn("parent2", "parent2");
        // peek leaves the started intent in place, so getNextStartedActivity below can still take
        // it.
        AppDriver.waitFor("the registration page", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The WebView screen is told by this extra that it shows registration.
        assertTrue(intent.getBooleanExtra("is_register", false));
        // fetch loads the page at the intent's url, so this checks what the server serves there.
        assertTrue(WebModuleTest.fetch(intent.getStringExtra("url")).contains("Parent registration"));
    }

    @Test
    public void emptyFieldShowsToast() {
        Activity login = AppDriver.signIn("student1", "");
        // The toast is read with no wait, so the empty-field check runs before any request is
        // sent.
        assertEquals("Your account and password cannot be empty", ShadowToast.getTextOfLatestToast());
        // A null next intent proves no screen was started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
