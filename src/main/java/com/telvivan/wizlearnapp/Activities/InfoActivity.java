/*
 * Shows one course's title in the header and its HTML description in a WebView. The course arrives
 * as the Parcelable "course" extra. If it is missing, a toast appears, the WebView is left unset
 * and only the back button works.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.Utility.MyCustomWebViewClient;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

public class InfoActivity extends Activity implements View.OnClickListener{

	private Button backBtn;
	private TextView infoTV;
	private WebView webView;
	private Course course;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		infoTV=(TextView)findViewById(R.id.info_header_logo);
		backBtn=(Button)findViewById(R.id.info_back_btn);
		backBtn.setOnClickListener(this);
		webView=(WebView)findViewById(R.id.info_webview);
		course=getIntent().getParcelableExtra("course");
		// Returning here skips setupWebView, so the header and web view stay empty.
		if(course==null){
			Toast.makeText(this, "There is no data !", Toast.LENGTH_LONG).show();
			return;
		}
		infoTV.setText(course.getTitle());
		setupWebView();
	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();  
		// JavaScript, DOM storage and file access are switched on because the description is HTML
		// that may rely on them.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyCustomWebViewClient(this));
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient(){});
		if(!Utils.isBlank(course.getDescription())){
			// A null base URL means the page is loaded as about:blank, so relative links and
			// images in the description have no site to resolve against.
			webView.loadDataWithBaseURL(null, course.getDescription(),"text/html","UTF-8", null);
		}else{
			// A placeholder page is shown when the course has a blank description.
			webView.loadDataWithBaseURL(null, "<p style=\"width:100%; height: 100%; align-text:center;\">No description !</p>", "text/html", "UTF-8", null);
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.info_back_btn:
			finish();
			break;
		}
	}

}
