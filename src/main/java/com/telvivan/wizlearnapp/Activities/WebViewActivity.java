/*
 * Sets up the title, the back button and the optional comment and attachment buttons from the
 * launching Intent's extras, then loads the url in a WebView with JavaScript on. The opening time
 * is kept so that onDestroy can report the whole minutes viewed for a lesson or course resource.
 * The server's reply to that report is ignored.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.MyCustomWebViewClient;
import com.telvivan.wizlearnapp_nuhs.R;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

/**
 * Shows a web page of the school's server: the "url" extra, under the "type" title, or the
 * parent registration page when "is_register" is set. For a lesson or course resource ("les_id",
 * "res_id", "is_lesson") the minutes spent on it are sent when it closes. An announcement
 * ("announce") leads on to its comments and its attachments.
 */
public class WebViewActivity extends Activity {
    // the announcement shown, which CommentActivity keeps up to date
    public static Announcement announcement;
    /**
     * Set after the page load starts; onDestroy subtracts it to get the time viewed.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // is_register takes precedence over type; a missing type leaves the title empty.
        String type = getIntent().getBooleanExtra("is_register", false) ? "Parent registration"
                : getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.webview_title)).setText(type == null ? "" : type);
        ((Button) findViewById(R.id.webview_back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reassigned on every open, so the static field holds the most recently opened
        // announcement; it is null when no announce extra came.
        announcement = getIntent().getParcelableExtra("announce");
        if (announcement != null && announcement.isEnableComment()) {
            Button commentBtn = (Button) findViewById(R.id.webview_comment_btn);
            commentBtn.setVisibility(View.VISIBLE);
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WebViewActivity.this, CommentActivity.class).putExtra("announce", announcement));
                }
            });
        }
        // Shows the button based on the stored count, not on the size of the attachment list.
        if (announcement != null && announcement.getAttachCount() > 0) {
            Button attachBtn = (Button) findViewById(R.id.webview_attach_btn);
            attachBtn.setVisibility(View.VISIBLE);
            attachBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WebViewActivity.this, AttachmentActivity.class)
                            .putParcelableArrayListExtra("attachments", announcement.getAttachments()));
                }
            });
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyCustomWebViewClient(this));
        // With no url extra the page stays blank, but the timing still runs.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        String lesId = getIntent().getStringExtra("les_id");
        String resId = getIntent().getStringExtra("res_id");
        // Both ids must be present; otherwise nothing is sent.
        if (lesId != null && resId != null) {
            // Integer division keeps whole minutes: 150000 ms gives 2, and anything under a minute
            // gives 0, which is still sent.
            String mins = "" + (System.currentTimeMillis() - startTime) / 60000;
            // is_lesson picks the lesson address; without it the course address is used.
            String url = getIntent().getBooleanExtra("is_lesson", false)
                    ? DataManager.getResDurationUrl(this, lesId, resId, mins)
                    : DataManager.getCourseResDurationUrl(this, lesId, resId, mins);
            RestfulCall.getInstance().request(url, new BaseRequestListener() {
                @Override
                public void onComplete(String response, Object state) {
                }
            });
        }
        super.onDestroy();
    }
}
