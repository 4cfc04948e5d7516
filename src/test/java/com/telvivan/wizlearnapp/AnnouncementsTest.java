/*
 * Signs in as a student, a teacher or a parent and checks the announcement screens against the
 * server. It covers read marking, attachment download then open, comment sending and polling,
 * older comments and subscribing. It also covers a teacher's group counts and create page, and a
 * parent's e-consent reply page. Of the shared helpers, list waits for data rows and is also used
 * by ContactsBlogsTest. read opens an announcement in the web view and fetches its URL, and isRead
 * tells read rows by their background colour.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.AnnounceDetailActivity;
import com.telvivan.wizlearnapp.Activities.AttachmentActivity;
import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.TeacherAnnTypeActivity;
import com.telvivan.wizlearnapp.Activities.TextReadActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Announcements, a teacher's groups, comments and attachments, e-consent. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    /**
     * Polls until the adapter holds more rows than its headers and footers together, so at least
     * one data row; an empty list fails after the wait's 20 seconds.
     */
    static ListView list(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(id);
        AppDriver.waitFor("the list", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    // the announcement at the position, opened in the web view as the user reads it
    static Activity read(Activity announcements, int position) {
        ListView list = list(announcements, R.id.announcement_listview);
        // The clicked view is null and the position doubles as the id; positions count any header
        // rows.
        list.performItemClick(null, position, position);
        Activity web = AppDriver.next(announcements);
        assertTrue(web instanceof WebViewActivity);
        // The web view's URL is fetched from the test, doing the page load the web view would
        // make; the page text is not used.
        WebModuleTest.fetch(web.getIntent().getStringExtra("url"));
        return web;
    }

    static boolean isRead(ListView list, int position) {
        // Passing no convertView makes the adapter build a fresh row for the position.
        return isRead(list.getAdapter().getView(position, null, list));
    }

    /**
     * A row counts as read only when its background is a ColorDrawable of exactly read_color; no
     * background or any other drawable counts as unread.
     */
    static boolean isRead(View row) {
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.read_color);
    }

    @Test
    public void announcementTurnsReadAndItsAttachmentOpens() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity announcements = MenuTest.open(menu, "Announcements");
        ListView list = list(announcements, R.id.announcement_listview);
        assertEquals(List.of("Ward 5 closes for cleaning", "Parents' day on Friday", "New dressing trolleys"),
                LessonsTest.rows(list, R.id.announcement_title_text));
        assertTrue(!isRead(list, 2));
        read(announcements, 2);
        AppDriver.returnTo(announcements);
        // The read state is polled after the screen resumes rather than asserted at once.
        AppDriver.waitFor("the read state", () -> isRead(list(announcements, R.id.announcement_listview), 2));
        // the read row's view, shown again for an unread one, looks unread
        ListView shown = list(announcements, R.id.announcement_listview);
        // Position 2's read row is handed back as the convertView for position 1, so the adapter
        // must reset the background of a reused row, not only set it for read ones.
        assertTrue(!isRead(shown.getAdapter().getView(1, shown.getAdapter().getView(2, null, shown), shown)));

        Activity web = read(announcements, 0);

        web.findViewById(R.id.webview_attach_btn).performClick();
        Activity attachments = AppDriver.next(web);
        assertTrue(attachments instanceof AttachmentActivity);
        ListView files = list(attachments, R.id.attch_listview);
        // The first tap downloads; the wait needs both the file present and the completion toast.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        AppDriver.waitFor("rota.txt", () -> Utils.isFileExist("rota.txt") && "Download completed!".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on the now downloaded file opens it in TextReadActivity instead of
        // downloading again.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        assertTrue(AppDriver.next(attachments) instanceof TextReadActivity);
    }

    @Test
    public void commentsLoadPollSendOlderAndSubscribe() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity web = read(MenuTest.open(menu, "Announcements"), 0);
        web.findViewById(R.id.webview_comment_btn).performClick();
        Activity comments = AppDriver.next(web);
        assertTrue(comments instanceof CommentActivity);
        ListView list = (ListView) comments.findViewById(R.id.comment_listview);
        AppDriver.waitFor("the comments", () -> LessonsTest.rows(list, R.id.other_comment_msg_text).contains("To ward 6."));
        // the user's own comments stand on the mine side
        assertTrue(LessonsTest.rows(list, R.id.mine_comment_msg_text).contains("Thanks."));

        ((EditText) comments.findViewById(R.id.comment_edit)).setText("I will help on Tuesday.");
        comments.findViewById(R.id.comment_send_btn).performClick();
        // Confirms the send by reading the server's comment list for announcement 501 directly,
        // not the screen.
        AppDriver.waitFor("the comment sent", () -> WebModuleTest.fetch(DataManager.getCommentListUrl(comments, "501")).contains("I will help on Tuesday."));

        // another user's comment comes in by polling
        String param = DataManager.cipher("puid=" + Utils.getYYYYMMDD() + "_1001&annid=501&message=" + "See+you+then.");
        WebModuleTest.fetch("https://elearn.example/NUH/webservice/message/MessageWebService.asmx/SendComment?param=" + param);
        AppDriver.waitFor("the polled comment", () -> LessonsTest.rows(list, R.id.other_comment_msg_text).contains("See you then."));
        // Exactly one copy of the user's own message is expected: polling must not add it a second
        // time.
        assertEquals(1, LessonsTest.rows(list, R.id.mine_comment_msg_text).stream().filter("I will help on Tuesday."::equals).count());

        // a poll that fails leaves polling running
        SharedPreferences prefs = AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
        // School id OFFLINE makes the next poll fail with the network error toast; restoring the
        // school id then lets a later poll bring in the next message.
        prefs.edit().putString("school_id", "OFFLINE").commit();
        AppDriver.waitFor("the failed poll", () -> "Network connection error !".equals(ShadowToast.getTextOfLatestToast()));
        prefs.edit().putString("school_id", "NUH").commit();
        param = DataManager.cipher("puid=" + Utils.getYYYYMMDD() + "_1001&annid=501&message=" + "Still+on.");
        WebModuleTest.fetch("https://elearn.example/NUH/webservice/message/MessageWebService.asmx/SendComment?param=" + param);
        AppDriver.waitFor("the comment polled after the failure", () -> LessonsTest.rows(list, R.id.other_comment_msg_text).contains("Still on."));

        // Pulling the list down asks for comments older than those shown.
        LessonsTest.pullDown(list);
        AppDriver.waitFor("the older comments", () -> LessonsTest.rows(list, R.id.other_comment_msg_text).contains("From Monday to Wednesday."));

        // The same TextView is read across both clicks, so its label must change in place.
        TextView subscribe = subscribeButton(comments);
        assertEquals("Subscribe", subscribe.getText().toString());
        subscribe.performClick();
        AppDriver.waitFor("subscribed", () -> subscribe.getText().toString().equals("Unsubscribe"));
        subscribe.performClick();
        AppDriver.waitFor("unsubscribed", () -> subscribe.getText().toString().equals("Subscribe"));
    }

    // the button of the subscribe popup, which the menu button opens
    static TextView subscribeButton(Activity comments) {
        comments.findViewById(R.id.comment_subscribe_btn).performClick();
        android.widget.PopupWindow popup = shadowOf(comments.getApplication()).getLatestPopupWindow();
        return (TextView) popup.getContentView().findViewById(R.id.pop_subscribe_btn);
    }

    @Test
    public void teacherSeesGroupsWithUnreadCountAndCreates() {
        // Stored preferences for a teacher account let launch go from the splash straight to the
        // menu without the sign-in screen.
        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).edit()
                .putString("puid", "1001").putString("role", "2").putBoolean("is_corp", true)
                .putString("school_id", "NUH").putString("name", "teacher1").commit();
        Activity menu = AppDriver.next(AppDriver.launch());
        Activity groups = MenuTest.open(menu, "Announcements");
        assertTrue(groups instanceof TeacherAnnTypeActivity);
        AppDriver.waitFor("the groups", () -> groups.findViewById(R.id.ann_type_container).getVisibility() == View.VISIBLE);
        // 3 is the count the group shows before any read.
        assertEquals("3", ((TextView) groups.findViewById(R.id.ann_nor_count_txt)).getText().toString());

        groups.findViewById(R.id.ann_parent_nor_btn).performClick();
        Activity parents = AppDriver.next(groups);
        assertTrue(parents instanceof AnnounceDetailActivity);
        assertEquals(List.of("Parents' day on Friday"), LessonsTest.rows(list(parents, R.id.announcement_listview), R.id.announcement_title_text));
        // after one is read, the menu shown again counts again
        read(parents, 0);
        AppDriver.returnTo(menu);
        ListView entries = (ListView) menu.findViewById(R.id.menu_listview);
        int row = MenuTest.titles(menu).indexOf("Announcements");
        // Each attempt taps the menu's Announcements row and reads the unread extra of the intent
        // it starts, until that drops from 3 to 2 after the one read; the started screens are
        // never built.
        AppDriver.waitFor("the count after a read", () -> {
            entries.performItemClick(null, row, row);
            return "2".equals(shadowOf(menu).getNextStartedActivity().getStringExtra("unread"));
        });

        groups.findViewById(R.id.ann_add_announce_btn).performClick();
        Intent create = shadowOf(groups).getNextStartedActivity();
        // The add button starts a screen whose URL must serve the create page.
        assertTrue(WebModuleTest.fetch(create.getStringExtra("url")).contains("<h1>CreateAnnouncement</h1>"));
    }

    @Test
    public void parentOpensAnEConsentReplyPage() {
        Activity menu = AppDriver.signInToMenu("parent1", "parent1");
        Activity consents = MenuTest.open(menu, "E-Consent");
        ListView list = list(consents, R.id.econsent_listview);
        assertEquals(List.of("Consent for the ward visit", "Consent for photographs"), LessonsTest.rows(list, R.id.econsent_title_text));
        // Position 2 is passed while two titles are shown; performItemClick positions count the
        // list's header rows.
        list.performItemClick(null, 2, 2);
        Intent reply = shadowOf(consents).getNextStartedActivity();
        String page = WebModuleTest.fetch(reply.getStringExtra("url"));
        // The reply page must carry its heading and the parent's name with account and target id;
        // page doubles as the failure message.
        assertTrue(page, page.contains("<h1>econsent</h1>") && page.contains("Goh Siew Hong (parent1) target 702"));
    }
}
