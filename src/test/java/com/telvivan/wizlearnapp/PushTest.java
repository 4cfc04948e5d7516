/*
 * Checks push messages from registration to the notification shown. The menu registers a push id,
 * and the test reads what the server kept under "gcm". push sends a broadcast in the form the push
 * service uses and idles the main looper so the receiver runs. It then takes the service start
 * this produces, runs GcmIntentService on it directly and reads the intents saved in the posted
 * notification's content intent. The tests check that each module type opens its screen, and that
 * a push for the other role posts nothing and leaves no wake lock held.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.cloudmsg.GcmIntentService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** The menu registers for push messages; a push shows a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    @Test
    public void menuRegistersAndTheServerKeepsTheId() {
        AppDriver.signInToMenu("student1", "study1");
        // Registration runs in the background after the menu opens, so the test waits for a line
        // with this prefix in the server's "gcm" record.
        AppDriver.waitFor("the registration", () -> LessonResourcesTest.kept("gcm").contains("2001 reg-YOUR_GCM_SENDER_ID-"));
        String id = AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("gcm_registration_id", "");
        // The full line must hold the id stored in "gcm_registration_id" followed by "android", so
        // the server keeps the same id the app saved.
        assertTrue(LessonResourcesTest.kept("gcm").contains("2001 " + id + " android"));
    }

    // a push broadcast as the push service delivers it, run through the receiver and the service;
    // returns the intents of the notification it shows, or null
    static List<Intent> push(String portalType, int moduleType, int moduleId, int subType) {
        Application app = (Application) AppDriver.context();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification count before the push; an unchanged count afterwards means no
        // notification was posted.
        int shown = shadowOf(manager).size();
        // Every value is sent as a string extra, and the numbers are written as decimal text
        // through "" + n.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("portaltype", portalType).putExtra("title", "New item").putExtra("author", "Tan Mei Ling")
                .putExtra("moduleid", "" + moduleId).putExtra("moduletypeid", "" + moduleType)
                .putExtra("moduletypename", "Module " + moduleType).putExtra("subtypeid", "" + subType));
        // Idling the main looper delivers the broadcast to the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // The receiver must hand the push to GcmIntentService and to no other service.
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification is posted
        // when it returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
        // A push the app drops posts nothing, and push returns null for it.
        if (shadowOf(manager).size() == shown) {
            return null;
        }
        // The notification id is picked by sub type: 50001 reads COMMENT_NOTIFICATION_ID, and any
        // other value reads NOTIFICATION_ID - 1.
        Notification notification = shadowOf(manager).getNotification(
                subType == 50001 ? GcmIntentService.COMMENT_NOTIFICATION_ID : GcmIntentService.NOTIFICATION_ID - 1);
        // The saved intents form the stack the notification opens: the last is the screen shown
        // and the earlier ones sit beneath it. null is returned when the content intent holds
        // none.
        return shadowOf(notification.contentIntent).getSavedIntents() == null ? null
                : List.of(shadowOf(notification.contentIntent).getSavedIntents());
    }

    static Intent last(List<Intent> intents) {
        // Expects a non-empty list; a dropped push gives null from push and must not be passed
        // here.
        return intents.get(intents.size() - 1);
    }

    @Test
    public void pushForTheRoleOpensItsScreen() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        // Module type 0 with id 101 is a lesson push.
        List<Intent> lesson = push("students", 0, 101, 0);
        assertEquals(LessonSubActivity.class.getName(), last(lesson).getComponent().getClassName());
        assertEquals(101, last(lesson).getIntExtra("lesson_id", -1));
        assertEquals("Lesson", last(lesson).getStringExtra("header_title"));
        // Beneath the lesson sits the lesson list, flagged with is_from_pn.
        Intent list = lesson.get(lesson.size() - 2);
        assertEquals(LessonActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("is_from_pn", false));

        // Each pair is a module type and the heading its page must show: types 1, 3, 50 and 62
        // open a WebViewActivity.
        String[][] web = {{"1", "Quiz"}, {"3", "Survey"}, {"50", "ISpace"}, {"62", "attendanceReport"}};
        for (String[] module : web) {
            Intent open = last(push("students", Integer.parseInt(module[0]), 7, 0));
            assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(WebModuleTest.fetch(open.getStringExtra("url")).contains("<h1>" + module[1] + "</h1>"));
        }
        // Type 5 with sub type 0 opens a web page for item 501, while the same type with sub type
        // 50001 opens CommentActivity instead.
        Intent announcement = last(push("students", 5, 501, 0));
        assertTrue(WebModuleTest.fetch(announcement.getStringExtra("url")).contains("target 501"));
        Intent comment = last(push("students", 5, 501, 50001));
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        Intent blog = last(push("students", 9, 801, 0));
        assertTrue(WebModuleTest.fetch(blog.getStringExtra("url")).contains("<h1>Ward diary</h1>"));
        // A module type with no screen of its own, here 77, opens the menu.
        assertEquals(MenuActivity.class.getName(), last(push("students", 77, 1, 0)).getComponent().getClassName());

        // the lesson push opens the lesson by its id
        Activity sub = AppDriver.start(last(lesson));
        // Starting the lesson intent loads that lesson's resources and their statuses from its id
        // alone.
        LessonResourcesTest.awaitStatuses(sub);
    }

    @Test
    public void pushForTheOtherRoleIsDropped() {
        AppDriver.signInToMenu("student1", "study1");
        // A push for "parents" reaching a student is dropped, so no notification is posted.
        assertNull(push("parents", 3, 7, 0));
        // The wake lock taken for the push is released even though nothing was shown.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
