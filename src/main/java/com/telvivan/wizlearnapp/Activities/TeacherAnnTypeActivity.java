/*
 * Shows the teacher's announcements split by category and opens a detail screen for one category
 * at a time. Each resume refetches the full list. Three buttons filter it by the categories "own",
 * "parents" and "author" and pass the filtered list to AnnounceDetailActivity, while the add
 * button opens a web page for creating a new announcement. The unread count shown comes from the
 * launching Intent's "unread" extra, not from the fetched data.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class TeacherAnnTypeActivity extends Activity implements View.OnClickListener {

    private RelativeLayout norTxtBtn;
    private LinearLayout contentContainer;
    private LinearLayout wsNortxtBtn, wsParentTxtBtn;
    private TextView noAnnTxt, countTxt, norLowerTxt;
    private Button backBtn,addNewBtn;
    private ProgressBar loadingBar;

    private ArrayList<Announcement> announcements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_ann_type);

        initViews();

    }

    private void initViews(){
        loadingBar = (ProgressBar)findViewById(R.id.loading_teaanntype_bar);
        contentContainer = (LinearLayout)findViewById(R.id .ann_type_container);
        noAnnTxt = (TextView)findViewById(R.id.no_teaanntype_textview) ;
        countTxt = (TextView)findViewById(R.id.ann_nor_count_txt);
        norLowerTxt = (TextView)findViewById(R.id.ann_nor_lower_txt);
        backBtn = (Button)findViewById(R.id.teatype_back_btn);
        backBtn.setOnClickListener(this);
        norTxtBtn = (RelativeLayout)findViewById(R.id.ann_nor_btn);
        norTxtBtn.setOnClickListener(this);
        wsNortxtBtn = (LinearLayout) findViewById(R.id.ann_workspace_nor_btn);
        wsNortxtBtn.setOnClickListener(this);
        wsParentTxtBtn = (LinearLayout)findViewById(R.id.ann_parent_nor_btn);
        wsParentTxtBtn.setOnClickListener(this);
        addNewBtn = (Button)findViewById(R.id.ann_add_announce_btn);
        addNewBtn.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means that announcements created through the web view appear
        // once the user returns here.
        getAnnouncements();

    }

    @Override
    public void onClick(View v) {
        // The Intent is built on every click but started only by the three category cases.
        Intent nextPage = new Intent();
        nextPage.setClass(this, AnnounceDetailActivity.class);
        ArrayList<Announcement> temp;
        switch (v.getId()){
            case R.id.ann_nor_btn:
                // Taps are ignored until a load has finished with at least one announcement. A
                // filter that matches nothing still opens the detail screen, with an empty list.
                if(announcements!=null&&announcements.size()>0) {
                    temp = announceFilterByType("own");
                    nextPage.putParcelableArrayListExtra("announces", temp);
                    startActivity(nextPage);
                }
                break;
            case R.id.ann_parent_nor_btn:
                if(announcements!=null&&announcements.size()>0) {
                    temp = announceFilterByType("parents");
                    nextPage.putParcelableArrayListExtra("announces", temp);
                    startActivity(nextPage);
                }
                break;
            case R.id.ann_workspace_nor_btn:
                if(announcements!=null&&announcements.size()>0) {
                    temp = announceFilterByType("author");
                    nextPage.putParcelableArrayListExtra("announces", temp);
                    startActivity(nextPage);
                }
                break;
            case R.id.teatype_back_btn:
                finish();
                break;
            case R.id.ann_add_announce_btn:
                createNewAnnounce();
                Bundle arg = new Bundle();
                arg.putString("cate_id", "Web View");
                arg.putString("act_id", "Sub Page");
                arg.putString("lbl_id", "Add a new announcement");
                Tracking.getInstance().sendModuleByGoogleAnalysis(getApplicationContext(), "Add new announcement", arg);
        }
    }

    /**
     * Builds a gateway URL for the "CreateAnnouncement" target and opens it in WebViewActivity,
     * passing a title through the "type" extra.
     */
    public void createNewAnnounce(){
        String url = DataManager.getURL_LogonGatewayDirect(TeacherAnnTypeActivity.this,"CreateAnnouncement",false);
        Intent webServiceActivity = new Intent(TeacherAnnTypeActivity.this,WebViewActivity.class);
        webServiceActivity.putExtra("url",url);
        webServiceActivity.putExtra("type","Create announcement");
        startActivity(webServiceActivity);
    }

    /**
     * Keeps announcements whose category equals the given type, ignoring case; for example,
     * "Parents" matches "parents". The order of the fetched list is kept.
     */
    private ArrayList<Announcement> announceFilterByType(String type){
        ArrayList<Announcement> temp = new ArrayList<Announcement>();
        for(Announcement a : announcements){
            if(a.getCategory().equalsIgnoreCase(type))
                temp.add(a);
        }
        return temp;
    }

    private void getAnnouncements(){
        String url = DataManager.getTeacherAnnouncementUrl(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Replaces the list that the click handlers filter, so their filters always use
                // the latest fetch.
                announcements = DataManager.parseXml4Announcement(content);
                loadingBar.setVisibility(View.GONE);
                if(announcements==null||announcements.size()==0){
                    showNoAnnMsg(true);
                }else {
                    showNoAnnMsg(false);
                    contentContainer.setVisibility(View.VISIBLE);
                    countTxt.setVisibility(View.VISIBLE);
                    // A missing or non-numeric "unread" extra leaves the count at 0, because
                    // parseInt throws NumberFormatException for both null and bad text.
                    int unreadCount = 0;
                    try {
                        unreadCount = Integer.parseInt(getIntent().getStringExtra("unread"));
                    }catch (NumberFormatException e){

                    }
                    // The lower text changes only for a positive count. Otherwise it keeps its
                    // text from the layout.
                    if(unreadCount>0) {
                        norLowerTxt.setText("You have " + unreadCount + " announcements");
                    }
                    // The raw extra string is shown here even when it did not parse as a number.
                    countTxt.setText(getIntent().getStringExtra("unread"));
                }
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(TeacherAnnTypeActivity.this,"Network connection error !",Toast.LENGTH_LONG).show();
                // A failed fetch closes the screen rather than showing the empty state.
                finish();
            }
        });
    }


    private void showNoAnnMsg(boolean visible){
        if(visible) noAnnTxt.setVisibility(View.VISIBLE);
        else noAnnTxt.setVisibility(View.GONE);
    }
}
