/*
 * Picks the school the user belongs to and hands it on to LoginActivity. As written, onCreate
 * saves a fixed school name and ID with an empty path under "wizlearn_preference", starts
 * LoginActivity and calls finish(), then still wires up the rest of the screen, because finish()
 * only schedules the close. On the interactive path, getSchoolList downloads the full list into
 * schools. SchoolListAdapter filters that list into matchSchools as the user types, and tapping a
 * suggestion sets selectedSchool. The next button or the IME Next key then runs checkCorp, whose
 * server answer becomes the is_corp flag that goToLoginPage passes on, together with the same
 * three preference keys.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class SchoolActivity extends Activity {

    private ProgressBar bar = null;
    /**
     * Full school list parsed by getSchoolList; null until that download succeeds, and it is the
     * value sent as the "schools" extra.
     */
    private ArrayList<School> schools;
    private AutoCompleteTextView schoolBox;
    /**
     * Current filter results. The adapter constructor creates it empty, every publishResults
     * replaces it, and a tapped suggestion's position indexes into it.
     */
    private ArrayList<School> matchSchools;
    private Button nextBtn;
    private ProgressBar nextBar;
    /**
     * School picked from the suggestions or restored from preferences; while null, checkCorp and
     * goToLoginPage fall back to the raw text in schoolBox.
     */
    private School selectedSchool;
    /**
     * Shared with SchoolListAdapter.getView to inflate suggestion rows.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //get the UI
        bar = (ProgressBar) findViewById(R.id.school_process_bar);
        nextBar = (ProgressBar) findViewById(R.id.next_process_bar);
        nextBtn = (Button) findViewById(R.id.school_next_btn);

        // Same preference file and keys that getLastestSchool reads and goToLoginPage writes.
        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        //start a activity & pass data
        Intent intent = new Intent(this, LoginActivity.class);

        // Fixed school value: it fills the name, the ID and the schoolStr extra, the path is
        // empty, and no School parcel is sent on this route.
        String school = "NUH";
        intent.putExtra("schoolStr", school);
        editor.putString("school", "NUH");
        editor.putString("school_id", "NUH");
        editor.putString("school_path", "");
        // commit() writes synchronously, so the values are stored before startActivity runs.
        editor.commit();

        // schools is still null at this point, because no list has been downloaded yet.
        intent.putParcelableArrayListExtra("schools", schools);
        startActivity(intent);
        // finish() only marks the activity to close; onCreate keeps running and the listeners
        // below are still attached.
        finish();

        //setup listener for next button
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //if school name is blank,then popup a notify
                if (Utils.isBlank(schoolBox.getText().toString())) {
                    Toast.makeText(SchoolActivity.this, "You must select your school at list box !", Toast.LENGTH_LONG).show();
                    return;
                }

                checkCorp();
            }
        });

        schoolBox = (AutoCompleteTextView) findViewById(R.id.school_auto_compl);
        schoolBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the filtered suggestions on screen, so it reads from
                // matchSchools, not schools; the guard ignores taps while there are no results.
                if (matchSchools != null && matchSchools.size() > 0) {
                    selectedSchool = matchSchools.get(position);
                }
            }
        });

        //set a listener for key
        schoolBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits, so only Next starts the
                // check; returning true consumes every editor action, including ones that do
                // nothing here.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    checkCorp();
                }

                return true;
            }
        });

        // Must run after schoolBox is found, since it writes the restored name into the box; here
        // it reads back the values saved earlier in onCreate.
        getLastestSchool();

    }

    public void getLastestSchool() {
        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        String schoolStr = preferences.getString("school", null);
        String schoolID = preferences.getString("school_id", null);
        String schoolpath = preferences.getString("school_path", null);

        // All three keys must exist, since getString returns null for a missing key; an empty path
        // still counts as present.
        if (schoolStr != null && schoolID != null && schoolpath != null) {
            selectedSchool = new School();
            selectedSchool.setGroupID(schoolID);
            selectedSchool.setGroupName(schoolStr);
            selectedSchool.setPath(schoolpath);
            schoolBox.setText(schoolStr);
        }
    }

    //check the corp information
    public void checkCorp() {
        String groupID = "";
        // A picked School supplies its group ID; otherwise the typed text is the ID, e.g. typing
        // "ABC" without picking sends "ABC".
        if (selectedSchool != null)
            groupID = selectedSchool.getGroupID();
        else
            groupID = schoolBox.getText().toString();

        AsyncHttpClient client = new AsyncHttpClient();
        String bURL = DataManager.checkCorp(groupID);
        // A null URL from DataManager.checkCorp aborts before any request is made and before the
        // spinner is shown.
        if (bURL == null) {
            Toast.makeText(SchoolActivity.this, "School instance get error !", Toast.LENGTH_LONG).show();
            return;
        }

        client.get(bURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                hiddenNextBtn(false);//stop load bar
                // Any body that contains the text "true" anywhere counts as corporate; every other
                // body sends false.
                if (response.contains("true")) {
                    goToLoginPage(true);
                } else {
                    goToLoginPage(false);
                }
            }

            @Override
            public void onFailure(Throwable error, String what) {
                // The button comes back and the user stays on this screen, so the check can be
                // retried.
                Toast.makeText(SchoolActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                hiddenNextBtn(false);
            }

            @Override
            protected void handleSuccessMessage(int statusCode, String str) {
                super.handleSuccessMessage(statusCode, str);
            }
        });

        //add a load bar
        hiddenNextBtn(true);
    }

    /**
     * true swaps the next button for the spinner while a request is in flight; false restores the
     * button.
     */
    private void hiddenNextBtn(boolean isDown) {
        if (isDown) { // download
            nextBar.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
        } else { //stop download
            nextBar.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
        }

    }

    //start login activity & pass data
    private void goToLoginPage(boolean incorp) {
        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Intent intent = new Intent(SchoolActivity.this, LoginActivity.class);

        // Without a picked School, the typed text fills both name and ID, the path is empty and
        // only the schoolStr extra is sent; with one, the School parcel goes under "school"
        // instead.
        if (selectedSchool == null) { // no school picked from the list
            intent.putExtra("schoolStr", schoolBox.getText().toString());
            editor.putString("school", schoolBox.getText().toString());
            editor.putString("school_id", schoolBox.getText().toString());
            editor.putString("school_path", "");
        } else {
            intent.putExtra("school", selectedSchool);
            editor.putString("school", selectedSchool.getGroupName());
            editor.putString("school_id", selectedSchool.getGroupID());
            editor.putString("school_path", selectedSchool.getPath());
        }
        editor.commit();

        // schools is null here if the list was never downloaded.
        intent.putParcelableArrayListExtra("schools", schools);
        intent.putExtra("is_corp", incorp);
        startActivity(intent);
        // Closing this screen means Back from the login screen does not return here.
        finish();
    }


    /**
     * Needs a network. While loading, the spinner shows and the next button is disabled, so
     * checkCorp cannot run against a half-loaded list.
     */
    public void getSchoolList() {
        if (!Utils.hasNetwork(this)) {
            Toast.makeText(this, "Sorry, no network connection !", Toast.LENGTH_LONG).show();
            return;
        }

        //add a load bar
        bar.setVisibility(View.VISIBLE);
        nextBtn.setEnabled(false);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(DataManager.getURL_AllSchools(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String str) {
                // Only stores the parsed list. super.handleSuccessMessage is what delivers
                // onSuccess, so schools is set before the override below builds the adapter.
                schools = DataManager.parseXML_AllSchools(str);
            }

            @Override
            public void onFailure(Throwable error, String what) {
                bar.setVisibility(View.GONE);
                nextBtn.setEnabled(true);
                Toast.makeText(SchoolActivity.this, "Sorry, data error...", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void handleSuccessMessage(int statusCode, String str) {
                super.handleSuccessMessage(statusCode, str);
                bar.setVisibility(View.GONE);
                nextBtn.setEnabled(true);
                // A new adapter starts with an empty matchSchools, so suggestions appear only once
                // typing runs the filter.
                schoolBox.setAdapter(new SchoolListAdapter(SchoolActivity.this, R.layout.school_name_autotextview));
            }
        });
    }

    /**
     * Suggestion adapter whose count and items come from matchSchools rather than its own array;
     * nameFilter keeps both in step.
     */
    private class SchoolListAdapter extends ArrayAdapter<School> {

        /**
         * Last school bound by getView; kept across calls, so when matchSchools is empty a row
         * shows the previously bound school.
         */
        private School school;
        private int resourceId = 0;

        public SchoolListAdapter(Context context, int resource) {
            super(context, resource);
            resourceId = resource;
            matchSchools = new ArrayList<School>();
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        @Override
        public int getCount() {
            return matchSchools.size();
        }

        @Override
        public School getItem(int position) {
            return matchSchools.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row's root layout params from XML are not
                // applied.
                view = inflater.inflate(resourceId, null);
                holder.textView = (TextView) view.findViewById(R.id.schoolname_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if (matchSchools.size() > 0) {
                school = matchSchools.get(position);
            }

            if (school != null) {
                holder.textView.setText(school.getGroupName());
            }
            return view;
        }

        Filter nameFilter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // Text written into the box when a suggestion is picked: the school's group name,
                // or an empty string for null.
                if (resultValue != null) {
                    return ((School) (resultValue)).getGroupName();
                }
                return "";
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Case-insensitive substring match on the group name, e.g. "gen" matches "General
                // Hospital"; empty text returns a copy of the whole list.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<School> results = new ArrayList<School>();
                    for (School school : schools) {
                        String name = school.getGroupName().toLowerCase();
                        if (name.contains(constraint.toString().toLowerCase())) {
                            results.add(school);
                        }
                    }
                    filterResults.values = results;
                    filterResults.count = results.size();
                } else {
                    ArrayList<School> schoolList = new ArrayList<School>(schools);
                    filterResults.values = schoolList;
                    filterResults.count = schoolList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering. matchSchools is replaced even by
                // an empty result, but the adapter's own list is cleared and refilled only when
                // count is above zero.
                matchSchools = (ArrayList<School>) results.values;
                if (results != null && results.count > 0) {
                    clear();
                    for (School sc : matchSchools) {
                        add(sc);
                    }
                }
            }
        };

        /**
         * Caches the row's TextView in the view tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView textView;
        }
    }

}
