/*
 * Lets the user record a merit or demerit entry for the one student passed in the launching
 * Intent, with an optional teacher and master to notify. onCreate reads the student and class and
 * builds three spinners, each backed by an inner adapter that reads a list field of this activity.
 * onResume and the merit/demerit buttons fetch the item list for the current mode, while the
 * notify button fetches the teacher and master lists only while they are empty. Each network
 * callback replaces its list field and notifies its adapter. submit builds a URL from the chosen
 * values and finishes the screen after any successful HTTP response.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.DatePickerFragment;
import com.telvivan.wizlearnapp.Objects.DesItem;
import com.telvivan.wizlearnapp.Objects.DispMaster;
import com.telvivan.wizlearnapp.Objects.StudReport;
import com.telvivan.wizlearnapp.Objects.Teacher;
import com.telvivan.wizlearnapp.ThirdParty.NothingSelectedSpinnerAdapter;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudReportDesActivity extends FragmentActivity implements View.OnClickListener {

    private final String TAG = "StudReportDesActivity";
    private StudReport studReport;
    /**
     * Replaced as a whole by getItems' callback. ItemListAdapter reads this field on each call
     * rather than keeping a copy, so the new list shows once the adapter is notified.
     */
    private List<DesItem> items;
    private List<Teacher> teachers;
    private List<DispMaster> masters;

    private Spinner teacherSpinner, dispSpinnner, itemSpinner;
    private ProgressBar teacherProBar, dispProBar, itemProgressBar;
    private Button demeritBtn, meritBtn, notifyBtn;
    /**
     * Chooses which item list getItems fetches ("merit"/"demerit") and which type submit sends
     * ("Merit"/"DeMerit"). It starts true in onCreate.
     */
    private boolean isMerit;
    /**
     * Holds the incident date as text. submit refuses to send while it is empty.
     */
    public EditText calenderText;
    private EditText descEditText;
    private LinearLayout personContainer;

    private TeacherListAdapter teacherAdapter;
    private ItemListAdapter itemAdapter;
    private DispListAdapter masterAdapter;
    /**
     * Taken from the "class" extra and passed both to the teacher URL and to the submit URL.
     */
    private String classname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stud_report_des_layout);
        // A null student ends onCreate before initViews, so no listeners are attached and onResume
        // skips its fetch.
        studReport =  getIntent().getParcelableExtra("student");
        classname = getIntent().getStringExtra("class");
        if(studReport==null)
            return;

        isMerit = true;
        items = new ArrayList<DesItem>();
        teachers = new ArrayList<Teacher>();
        masters = new ArrayList<DispMaster>();

        // The lists are created before this call because the adapters built in initViews read
        // these fields for their counts as soon as they are attached to a spinner.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the item list is refetched for the current merit/demerit mode
        // each time the screen returns; not when onCreate stopped for want of a student.
        if(studReport != null)
            getItems();
    }

    /**
     * Binds the student's avatar, name and total point, and wires every clickable view to onClick.
     * It then wraps each adapter in NothingSelectedSpinnerAdapter with its own row layout. The
     * selection listeners only log; the chosen values are read later, in submit.
     */
    private void initViews(){
        findViewById(R.id.stud_des_back_btn).setOnClickListener(this);
        descEditText = (EditText)findViewById(R.id.stud_desc_edit_tv);
        ((SmartImageView)findViewById(R.id.student_profile_image)).setImageUrl(studReport.getAvatarUrl());
        ((TextView)findViewById(R.id.stud_dsp_de_name_tv)).setText(studReport.getUserName());
        ((TextView)findViewById(R.id.stud_cur_point_tv)).setText("Total point: " + studReport.getTotalPoint());
        meritBtn = (Button)findViewById(R.id.merit_btn);
        meritBtn.setOnClickListener(this);
        demeritBtn = (Button)findViewById(R.id.demerit_btn);
        demeritBtn.setOnClickListener(this);
        calenderText = (EditText)findViewById(R.id.datetime_edit_tv);
        // The date defaults to today, so submit's empty-date check passes unless the user clears
        // the field.
        calenderText.setText(getDateText());
        calenderText.setOnClickListener(this);
        notifyBtn = (Button)findViewById(R.id.person_notify_btn);
        notifyBtn.setOnClickListener(this);
        findViewById(R.id.stud_dis_submit_btn).setOnClickListener(this);
        personContainer = (LinearLayout)findViewById(R.id.notify_per_container);


        itemProgressBar = (ProgressBar)findViewById(R.id.stud_des_item_progressbar);
        itemProgressBar.setVisibility(View.VISIBLE);
        itemSpinner = (Spinner)findViewById(R.id.stud_des_item_spinner);
        itemAdapter = new ItemListAdapter();
        itemSpinner.setAdapter(new NothingSelectedSpinnerAdapter(itemAdapter,R.layout.discipline_item_tv,this));
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not logged. All three listeners apply the same rule.
                if(i!=0)
                    Log.v(TAG, "position ---> "+i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        teacherSpinner = (Spinner)findViewById(R.id.stud_des_teacher_spinner);
        teacherProBar = (ProgressBar)findViewById(R.id.stud_des_teacher_progressbar);
        teacherAdapter = new TeacherListAdapter();
        teacherSpinner.setAdapter(new NothingSelectedSpinnerAdapter(teacherAdapter,R.layout.discipline_teacher_tv,this));
        teacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i!=0)
                    Log.v(TAG, "position ---> "+i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dispSpinnner = (Spinner)findViewById(R.id.stud_des_discipline_spinner);
        dispProBar =  (ProgressBar)findViewById(R.id.stud_des_discipline_progressbar);
        masterAdapter = new DispListAdapter();
        dispSpinnner.setAdapter(new NothingSelectedSpinnerAdapter(masterAdapter,R.layout.discipline_master_tv,this));
        dispSpinnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i!=0)
                    Log.v(TAG, "position ---> "+i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Formats the current time in the device's default time zone as a four-digit year, a two-digit
     * month and a two-digit day, joined by hyphens.
     */
    private String getDateText(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.stud_des_back_btn:
                finish();
                break;
            case R.id.merit_btn:
                // Clicking the tab that is already active does nothing, so no refetch happens.
                // Switching sets the flag before getItems, because getItems reads it to choose the
                // URL type.
                if(!isMerit) {
                    isMerit = true;
                    getItems();
                    // The active tab gets white text on the pressed background, and the other tab
                    // gets blue text on the normal background.
                    meritBtn.setTextColor(getResources().getColor(R.color.white));
                    demeritBtn.setTextColor(getResources().getColor(R.color.holo_blue));
                    meritBtn.setBackgroundResource(R.drawable.tab_btn_press);
                    demeritBtn.setBackgroundResource(R.drawable.tab_btn_nor);
                }
                break;
            case R.id.demerit_btn:
                if(isMerit) {
                    isMerit = false;
                    getItems();
                    meritBtn.setTextColor(getResources().getColor(R.color.holo_blue));
                    demeritBtn.setTextColor(getResources().getColor(R.color.white));
                    meritBtn.setBackgroundResource(R.drawable.tab_btn_nor);
                    demeritBtn.setBackgroundResource(R.drawable.tab_btn_press);
                }
                break;
            case R.id.datetime_edit_tv:
                new DatePickerFragment().show(getFragmentManager(), "datepicker");
                break;
            case R.id.person_notify_btn:
                // Toggles the notify panel. Teachers and masters are fetched only while their list
                // is empty, so a loaded list is reused on later opens and an empty result is
                // fetched again on the next open.
                if(personContainer.getVisibility()==View.GONE){

                    personContainer.setVisibility(View.VISIBLE);
                    if(teachers.size()==0)
                        getTeachers();
                    if(masters.size()==0)
                        getMasters();
                }

                else
                    personContainer.setVisibility(View.GONE);
                break;
            case R.id.stud_dis_submit_btn:
                // The analytics event below is sent on every submit tap, even when submit returns
                // early because validation failed.
                submit();
                Bundle arg = new Bundle();
                arg.putString("cate_id", "Native View");
                arg.putString("act_id", "Post");
                arg.putString("lbl_id", "Discipline post");
                Tracking.getInstance().sendModuleByGoogleAnalysis(getApplicationContext(), "Discipline", arg);
                break;
        }
        // Reapplied after every click. Changing a view's background resource can replace its
        // padding with the drawable's own padding, and the tab branches above change the
        // backgrounds.
        meritBtn.setPadding(10,10,10,10);
        demeritBtn.setPadding(10,10,10,10);
    }

    /**
     * Hides the submit button and shows the progress bar first, so the button cannot be tapped
     * again while the request is pending. Every exit path except the finish on success restores
     * the button.
     */
    private void submit(){
        findViewById(R.id.stud_dis_submit_btn).setVisibility(View.GONE);
        findViewById(R.id.stud_submit_progressbar).setVisibility(View.VISIBLE);
        // An item and a non-empty date are required. Teacher and master are optional and are
        // checked separately below.
        if(itemSpinner.getSelectedItem()==null || calenderText.getText().toString().length() ==0){
            findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
            findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
            Toast.makeText(StudReportDesActivity.this,"Incident Date and Item cammot be empty.",Toast.LENGTH_LONG).show();
            return;
        }

        // An optional id is sent as "~" followed by the PUID, or as an empty string when nothing
        // is chosen. For example, a teacher with PUID 42 gives "~42".
        String teacherId = teacherSpinner.getSelectedItem()!=null ?
                "~" + ((Teacher)teacherSpinner.getSelectedItem()).getTeacherPUID() : "";
        String masterId = dispSpinnner.getSelectedItem()!=null ?
                "~"+((DispMaster)dispSpinnner.getSelectedItem()).getPuid() : "";

        // The item is sent both by id and by its text. The type is capitalised "Merit"/"DeMerit"
        // here, unlike the lower-case type used for fetching items.
        String url = DataManager.getDispSubmitUrl(this, studReport.getPuid(),calenderText.getText().toString(),
                isMerit?"Merit":"DeMerit",
                ((DesItem)itemSpinner.getSelectedItem()).getId(),
                ((DesItem)itemSpinner.getSelectedItem()).getItems(),descEditText.getText().toString(),
                teacherId,masterId, studReport.getUserName(), classname);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                // Success means the body contains the substring "true" anywhere. The activity
                // finishes whichever toast is shown.
                if(s.contains("true"))
                    Toast.makeText(StudReportDesActivity.this,"Added Successfully.",Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(StudReportDesActivity.this, "Added Failed.", Toast.LENGTH_LONG).show();

                findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
                findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
                finish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // On a network or HTTP failure the screen stays open with the button restored, so
                // the user can submit again.
                Toast.makeText(StudReportDesActivity.this,"Sorry, data error...",Toast.LENGTH_LONG).show();
                findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
                findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
            }
        });
    }

    private void getItems(){
        // The choice indexes the old list, so it is cleared until an item of the new list is picked.
        itemSpinner.setSelection(0);
        // The spinner stays hidden and the bar visible until a non-empty list arrives.
        itemSpinner.setVisibility(View.GONE);
        itemProgressBar.setVisibility(View.VISIBLE);
        String type = isMerit?"merit":"demerit";
        String url = DataManager.getDspItemsUrl(this,type);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                items = DataManager.parseXml4Item(s);
                // An empty result leaves the progress bar showing and the spinner hidden, and the
                // adapter is not notified.
                if(items.size()>0){
                    itemProgressBar.setVisibility(View.GONE);
                    itemSpinner.setVisibility(View.VISIBLE);
                    itemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // On failure the previous items field is kept, and the spinner and bar keep the
                // visibility set above.
                Toast.makeText(StudReportDesActivity.this,"Sorry, data error...",Toast.LENGTH_LONG).show();
            }
        });
    }

     /**
      * The teacher list depends on this student's PUID and the class name. Its spinner becomes
      * visible only after a non-empty list arrives, in the same way as getItems.
      */
     private void getTeachers(){
         String url = DataManager.getDspTeacherUrl(this,studReport.getPuid(),classname);
         AsyncHttpClient client = new AsyncHttpClient();
         client.get(url,new AsyncHttpResponseHandler(){
             @Override
             public void onSuccess(String s) {
                 teachers = DataManager.parseXml4Teacher(s);
                 if(teachers.size()>0){
                     teacherProBar.setVisibility(View.GONE);
                     teacherSpinner.setVisibility(View.VISIBLE);
                     teacherAdapter.notifyDataSetChanged();
                 }
             }

             @Override
             public void onFailure(Throwable throwable, String s) {
                 Toast.makeText(StudReportDesActivity.this,"Sorry, data error...",Toast.LENGTH_LONG).show();
             }
         });
     }

    /**
     * The master list URL takes no student or class values, unlike getTeachers.
     */
    private void getMasters(){
        String url = DataManager.getDspMasterUrl(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                masters = DataManager.parseXml4Master(s);
                if(masters.size()>0){
                    dispProBar.setVisibility(View.GONE);
                    dispSpinnner.setVisibility(View.VISIBLE);
                    masterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(StudReportDesActivity.this,"Sorry, data error...",Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Adapter over the outer teachers field, read fresh on every call, so replacing the field and
     * calling notifyDataSetChanged is enough to refresh. Item ids are the list positions.
     */
    private class TeacherListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TeacherListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return teachers.size();
        }

        @Override
        public Teacher getItem(int position) {
            return teachers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their TextView in a ViewHolder stored as the view's tag, which
            // avoids repeating findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.school_name_autotextview, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.schoolname_text);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The text size is set on every bind, so a recycled row always shows it.
            viewHolder.textView.setTextSize(22);
            viewHolder.textView.setText(teachers.get(position).getTeacher());

            return convertView;
        }

        class ViewHolder {
            private TextView textView;
        }
    }

    /**
     * Adapter over the outer items field, which getItems replaces on each mode switch. A row shows
     * the item text followed by its points in parentheses; for example, an item "Late" worth 2
     * gives "Late(2)".
     */
    private class ItemListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ItemListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DesItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.school_name_autotextview, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.schoolname_text);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setTextSize(22);
            viewHolder.textView.setText(items.get(position).getItems() + "(" + items.get(position).getPoints() +")");

            return convertView;
        }

        class ViewHolder {
            private TextView textView;
        }
    }

    /**
     * Adapter over the outer masters field. A row shows the master's user name, while submit sends
     * the selected master's PUID.
     */
    private class DispListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DispListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return masters.size();
        }

        @Override
        public DispMaster getItem(int position) {
            return masters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.school_name_autotextview, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.schoolname_text);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setTextSize(22);
            viewHolder.textView.setText(masters.get(position).getUserName());

            return convertView;
        }

        class ViewHolder {
            private TextView textView;
        }
    }

}
