/*
 * Checks the staff directory and blogs as a signed-in student. The directory test loads
 * departments online, then sets the school id to OFFLINE and expects the same list again from
 * storage. It then narrows the staff by a search and checks the staff card's fields, photo and its
 * call, SMS, email and add-contact intents. The blog test writes an entry with tags and a gallery
 * photo through a blog's actions, sends it and reads it back on the blog page through viewBlog.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.BlogPostActivity;
import com.telvivan.wizlearnapp.Activities.ContactUserActivity;
import com.telvivan.wizlearnapp.Activities.StaffDetailActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** The staff directory, kept in SQLite, with the staff card; blogs and a new entry. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBlogsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Blocks until the server answers on port 443 before any test here runs.
        AppDriver.awaitServer();
    }

    static Activity tapRow(Activity screen, ListView list, int position) {
        // A fresh row view is passed as the clicked view so listeners that read it get a real row;
        // the screen that tap opens is then started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppDriver.next(screen);
    }

    @Test
    public void staffDirectoryKeptOfflineAndStaffCardActs() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity departments = MenuTest.open(menu, "Contacts");
        ListView list = AnnouncementsTest.list(departments, R.id.contact_department_listview);
        assertEquals(List.of("Nursing", "Pharmacy"), LessonsTest.rows(list, R.id.department_title_text));
        // User counts line up with the department titles above, row for row.
        assertEquals(List.of("2", "1"), LessonsTest.rows(list, R.id.department_user_count));

        AppDriver.context().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE)
                .edit().putString("school_id", "OFFLINE").commit();
        // With the school id set to OFFLINE, the screen opened again must show the same
        // departments, so they come from storage.
        Activity offline = MenuTest.open(menu, "Contacts");
        assertEquals(List.of("Nursing", "Pharmacy"), LessonsTest.rows(AnnouncementsTest.list(offline, R.id.contact_department_listview), R.id.department_title_text));

        Activity staff = tapRow(offline, AnnouncementsTest.list(offline, R.id.contact_department_listview), 0);
        ListView people = AnnouncementsTest.list(staff, R.id.contactuser_listview);
        // Both staff of the first department are listed while offline.
        assertEquals(2, people.getAdapter().getCount());
        // a whole name, and a position typed with capitals
        ((EditText) staff.findViewById(R.id.contactuser_search_edittext)).setText("Tan Mei Ling");
        assertEquals(List.of("Tan Mei Ling"), LessonsTest.rows(people, R.id.contactuser_name_text));
        ((EditText) staff.findViewById(R.id.contactuser_search_edittext)).setText("Charge");
        assertEquals(List.of("Lee Boon Keng"), LessonsTest.rows(people, R.id.contactuser_name_text));

        // After the position search only one row is left, so row 0 is that person.
        Activity card = tapRow(staff, people, 0);
        assertTrue(card instanceof StaffDetailActivity);
        assertEquals("Department: Nursing", ((TextView) card.findViewById(R.id.staff_department_textview)).getText().toString());
        assertEquals("Mobile: 91000002", ((TextView) card.findViewById(R.id.contact_below_mobile)).getText().toString());
        ImageView photo = (ImageView) card.findViewById(R.id.contactuser_profile_image);
        AppDriver.waitFor("the staff photo", () -> photo.getDrawable() != null);
        // -1 means the drawable was not built from a resource id, so a loaded photo is shown
        // rather than any drawable resource.
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.contact_call_btn).performClick();
        assertEquals("tel:91000002", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.contact_sms_btn).performClick();
        assertEquals("smsto:91000002", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.contact_email_btn).performClick();
        // The email button starts a chooser; the mail intent lies inside its EXTRA_INTENT.
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("boon.keng.lee@nuh.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        card.findViewById(R.id.staffdetail_add_contact_btn).performClick();
        assertEquals("Lee Boon Keng", shadowOf(card).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));

        // a department with no staff stored can still be searched
        Activity none = AppDriver.start(new Intent(AppDriver.context(), ContactUserActivity.class).putExtra("department", "Radiology"));
        ((EditText) none.findViewById(R.id.contactuser_search_edittext)).setText("a");
    }

    @Test
    public void blogEntryWithTagsAndPhotoShowsOnTheBlogPage() {
        // The photo holds text bytes only; the test needs its path and name, not an image.
        File photo = HandInTest.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ward-round.jpg"), "ward round photo");
        // External storage is marked mounted before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        Activity blogs = MenuTest.open(menu, "Blogs");
        ListView list = AnnouncementsTest.list(blogs, R.id.blog_listview);
        assertEquals(List.of("Class notices", "Ward diary"), LessonsTest.rows(list, R.id.blog_title_text));

        // Tapping a blog opens a choice dialog: item 0 opens the blog page, item 1 the actions
        // screen.
        list.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(WebModuleTest.fetch(shadowOf(blogs).getNextStartedActivity().getStringExtra("url")).contains("<h1>Ward diary</h1>"));
        list.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity actions = AppDriver.next(blogs);
        ViewGroup items = (ViewGroup) actions.findViewById(R.id.post_list_item_container);
        // The second action opens BlogPostActivity.
        items.getChildAt(1).performClick();
        Activity post = AppDriver.next(actions);
        assertTrue(post instanceof BlogPostActivity);

        ((EditText) post.findViewById(R.id.blog_title)).setText("Night round café – ok");
        ((EditText) post.findViewById(R.id.blog_description)).setText("Quiet night on ward 5.");
        ViewGroup tags = (ViewGroup) post.findViewById(R.id.tag_gp);
        AppDriver.waitFor("the tags", () -> tags.getChildCount() > 0);
        ViewGroup row = (ViewGroup) tags.getChildAt(0);
        // The last child of the first tag row opens the tag dialog.
        row.getChildAt(row.getChildCount() - 1).performClick();
        AlertDialog tagDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tagDialog.findViewById(R.id.tag_dia_et)).setText("ward,night shift");
        // The tags go in comma separated, and the page must later show them as typed.
        tagDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent pick = HandInTest.choose(post, R.id.add_btn, 0);
        Activity gallery = AppDriver.start(pick);
        ListView pictures = (ListView) gallery.findViewById(android.R.id.list);
        // The row is found by its path rather than taken as row 0, since the gallery may list
        // other pictures.
        pictures.setItemChecked(LessonsTest.rows(pictures, android.R.id.text1).indexOf(photo.getAbsolutePath()), true);
        gallery.findViewById(android.R.id.button1).performClick();
        HandInTest.answer(post, pick, gallery);
        assertEquals(View.VISIBLE, post.findViewById(R.id.blog_post_pre_view_container).getVisibility());

        post.findViewById(R.id.blog_post_send_btn).performClick();
        AppDriver.waitFor("the entry", post::isFinishing);
        String page = WebModuleTest.fetch(viewBlog(actions));
        // The title with non-ASCII characters, the description, the tags and the photo's file name
        // must all appear on the page; page doubles as the failure message.
        assertTrue(page, page.contains("Night round café – ok") && page.contains("Quiet night on ward 5.")
                && page.contains("Tags: ward,night shift") && page.contains("ward-round.jpg"));
    }

    // the blog page that the actions' "View blog" opens
    static String viewBlog(Activity actions) {
        // Drains every intent already queued on the actions screen, so the next one read is the
        // one the View blog click starts.
        while (shadowOf(actions).getNextStartedActivity() != null) {
            // screens opened before
        }
        ViewGroup items = (ViewGroup) actions.findViewById(R.id.post_list_item_container);
        // View blog is the container's last child.
        items.getChildAt(items.getChildCount() - 1).performClick();
        return shadowOf(actions).getNextStartedActivity().getStringExtra("url");
    }
}
