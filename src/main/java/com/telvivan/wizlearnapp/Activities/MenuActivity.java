/*
 * Builds the module menu once in onCreate: each row pairs a title, a key, an icon and a ready
 * Intent, and the list backs a MenuAdapter, so a tap launches that row's Intent. Two background
 * requests later change that shared state in place. For parents, the server's list of disabled
 * keys removes rows from the same list the adapter shows. For corporate teachers, the
 * announcements Intent gets an unread count each time the menu resumes. Push registration starts
 * on create when no id is stored yet.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.ParentModule;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.cloudmsg.GCMHelper;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

/**
 * The hub after sign-in: one row per module, each opening its screen. For a parent the modules
 * the server turns off are hidden. Logout returns to the sign-in screen, keeping the school.
 */
public class MenuActivity extends Activity {

    /**
     * Shared by the adapter and hideParentModules; rows keep the order of the addEntry calls, and
     * removing a row from this list is what hides it.
     */
    private ArrayList<MenuEntry> entries = new ArrayList<MenuEntry>();
    private MenuAdapter adapter;
    /**
     * Set only for corporate teachers. It is the same Intent object stored in the Announcements
     * row, so extras put on it here reach the screen that row opens.
     */
    private Intent teacherAnnouncements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);

        TextView header = (TextView) findViewById(R.id.menu_header_text);
        // Missing preferences show as empty text, leaving just the two spaces.
        header.setText(preferences.getString("school", "") + "  " + preferences.getString("name", ""));

        Button logoutBtn = (Button) findViewById(R.id.menu_logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                // The is_logout extra marks this start as a logout; finish drops the menu from the
                // back stack so Back can't return to it.
                intent.putExtra("is_logout", true);
                startActivity(intent);
                finish();
            }
        });

        // Lessons and Mobile Projects open the same screen, told apart by is_mp.
        addEntry("Lessons", "lesson", R.drawable.menu_lesson, new Intent(this, LessonActivity.class)
                .putExtra("is_mp", false).putExtra("header_title", "Lessons"));
        addEntry("Mobile Projects", "mobileproject", R.drawable.menu_mobileproject, new Intent(this, LessonActivity.class)
                .putExtra("is_mp", true).putExtra("header_title", "Mobile Projects"));
        addEntry("Courses", "course", R.drawable.menu_course, new Intent(this, CourseActivity.class)
                .putExtra("header_title", "Courses"));
        addEntry("Content Library", "content", R.drawable.menu_content, new Intent(this, ContentLevelActivity.class));
        // corporate teachers get their announcements by group (the rule of GcmIntentService)
        int role = Integer.parseInt(Utils.getRole(this));
        // The roles count as teacher roles only when is_corp is set; e.g. role 9 without is_corp
        // gets the plain announcement screen and no unread count.
        boolean isTeacher = preferences.getBoolean("is_corp", false) && (role == 2 || role == 9 || role == 15);
        Intent announcements = new Intent(this, isTeacher ? TeacherAnnTypeActivity.class : AnnouncementActivity.class);
        addEntry("Announcements", "announcement", R.drawable.menu_announcement, announcements);
        if (isTeacher) {
            teacherAnnouncements = announcements;
        }
        addEntry("E-Consent", "econsent", R.drawable.menu_econsent, new Intent(this, EConsentActivity.class)
                .putExtra("header_title", "E-Consent"));
        addEntry("Contacts", "contact", R.drawable.menu_contact, new Intent(this, ContactActivity.class));
        addEntry("Blogs", "blog", R.drawable.menu_blog, new Intent(this, BlogActivity.class));
        addEntry("Discipline", "discipline", R.drawable.menu_discipline, new Intent(this, DisciplineActivity.class));
        // Web modules open in WebViewActivity at a gateway address built from the module name;
        // only Attendance Report passes isNew as true.
        addWebModule("Survey", "survey", R.drawable.menu_survey, "Survey", false);
        addWebModule("Quiz", "quiz", R.drawable.menu_quiz, "Quiz", false);
        addWebModule("iSpace", "ispace", R.drawable.menu_ispace, "ISpace", false);
        addWebModule("Attendance Report", "attendancereport", R.drawable.menu_attendance, "attendanceReport", true);

        // The adapter is built after every row is added and wraps this same list, so later
        // removals show once notifyDataSetChanged is called.
        adapter = new MenuAdapter(this, entries);
        ListView listView = (ListView) findViewById(R.id.menu_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's Intent is reused on every tap, so extras added to it after creation,
                // such as the unread count, go along.
                startActivity(adapter.getItem(position).intent);
            }
        });

        // Filtering is asynchronous: the full menu shows first and rows vanish when the reply
        // arrives. Only the success callback removes rows, so a failed request leaves them all.
        if (preferences.getBoolean("is_parent", false)) {
            hideParentModules();
        }

        // push messages: the helper registers once, sends the id to the server and keeps it
        GCMHelper gcmHelper = GCMHelper.getInstance();
        // Registration starts only when Play services are usable and no registration id is stored
        // yet.
        if (gcmHelper.checkPlayServices(this) && gcmHelper.getRegistrationId(this).isEmpty()) {
            gcmHelper.registerInBackground(this);
        }
    }

    // the unread count is taken again each time the menu is shown
    @Override
    protected void onResume() {
        super.onResume();
        // Only corporate teachers have this Intent, so for anyone else no request is made.
        if (teacherAnnouncements != null) {
            countUnread(teacherAnnouncements);
        }
    }

    private void addEntry(String title, String key, int imageId, Intent intent) {
        entries.add(new MenuEntry(title, key, imageId, intent));
    }

    /**
     * Builds the WebViewActivity Intent for a module; the title doubles as the type extra that
     * screen shows as its heading.
     */
    private void addWebModule(String title, String key, int imageId, String module, boolean isNew) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", DataManager.getURL_LogonGatewayDirect(this, module, isNew));
        intent.putExtra("type", title);
        addEntry(title, key, imageId, intent);
    }

    // hands the number of unread announcements on to the teacher's announcement screen
    private void countUnread(final Intent announcements) {
        new AsyncHttpClient().get(DataManager.getTeacherAnnouncementUrl(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ArrayList<Announcement> list = DataManager.parseXml4Announcement(response);
                int unread = 0;
                // A null list from the parser leaves the count at 0; e.g. five announcements with
                // two read give 3.
                for (int i = 0; list != null && i < list.size(); i++) {
                    unread += list.get(i).isRead() ? 0 : 1;
                }
                // Stored as text on the shared Intent, so it takes effect at the next tap, not on
                // a screen that is already open.
                announcements.putExtra("unread", "" + unread);
            }
        });
    }

    // asks the server which parents' modules are off and removes their rows
    private void hideParentModules() {
        new AsyncHttpClient().get(DataManager.getURL_ParentModules(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // On a null result the menu stays whole.
                ArrayList<String> disabled = ParentModule.parseXML(response);
                if (disabled == null) {
                    return;
                }
                // Walks backwards so removing row i does not shift the rows still to be checked.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    if (disabled.contains(entries.get(i).key)) {
                        entries.remove(i);
                    }
                }
                // The adapter wraps this same list, so it only needs telling that the list
                // changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The key is what the server's disabled list is matched against; the title and imageId draw
     * the row.
     */
    private static class MenuEntry {
        final String title;
        final String key;
        final int imageId;
        final Intent intent;

        MenuEntry(String title, String key, int imageId, Intent intent) {
            this.title = title;
            this.key = key;
            this.imageId = imageId;
            this.intent = intent;
        }
    }

    private static class MenuAdapter extends ArrayAdapter<MenuEntry> {
        private LayoutInflater inflater;

        MenuAdapter(Context context, ArrayList<MenuEntry> entries) {
            super(context, R.layout.menu_item_layout, entries);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list offers one, and inflates a new one only
            // when none is offered.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.menu_item_layout, parent, false);
            MenuEntry entry = getItem(position);
            ((ImageView) view.findViewById(R.id.menu_image)).setImageResource(entry.imageId);
            ((TextView) view.findViewById(R.id.menu_text)).setText(entry.title);
            return view;
        }
    }
}
