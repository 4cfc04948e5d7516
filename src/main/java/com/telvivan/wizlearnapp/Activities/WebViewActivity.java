package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Utility.MyCustomWebViewClient;
import com.telvivan.wizlearnapp_nuhs.R;

/**
 * Shows a web page of the school's server: the "url" extra, under the "type" title, or the
 * parent registration page when "is_register" is set.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        String type = getIntent().getBooleanExtra("is_register", false) ? "Parent registration"
                : getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.webview_title)).setText(type == null ? "" : type);
        ((Button) findViewById(R.id.webview_back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyCustomWebViewClient(this));
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
