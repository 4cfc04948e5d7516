/*
 * Shows a web page in a WebView and lets the user replace it by scanning a QR code with the ZXing
 * IntentIntegrator. The start URL comes from the "web_url" extra. showWeb sets up the view and
 * loads currentUrl on every onStart, and links clicked inside the page load in the same view and
 * are recorded in currentUrl. A scanned value that passes Utils.isValidURL becomes the new
 * currentUrl and is loaded, while blank or invalid scans only raise a toast.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRWebViewActivity extends Activity implements View.OnClickListener {
    public static final int SCAN_CODE = 8912;
    private WebView webView;
    private ProgressBar loadingBar;
    /**
     * Only tested for blankness, to choose whether a toast is shown; it is never loaded.
     */
    private String html;
    /**
     * Updated on each in-page navigation and each accepted scan, so a later onStart reloads the
     * last page visited.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_webview_layout);
        
        loadingBar = (ProgressBar) findViewById(R.id.qrweb_progressbar);
        webView = (WebView) findViewById(R.id.qr_wv);
        findViewById(R.id.qrweb_back_btn).setOnClickListener(this);
        findViewById(R.id.qrweb_qr_btn).setOnClickListener(this);
        
        html = getIntent().getStringExtra("html");
        currentUrl = getIntent().getStringExtra("web_url");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so returning to the screen reapplies the
        // settings and reloads currentUrl.
        showWeb();
    }
    
    private void showWeb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); 
                currentUrl = url;
                // Returning true after loading the URL keeps navigation inside this WebView and
                // records the new address.
                return true;
            }
        });
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is reset and then incremented by the progress value, so it shows the
                // current percentage. At 60 it goes to 0 and then to 60; at 100 it drops back to
                // 0, so a finished load leaves an empty bar.
                loadingBar.setProgress(0);
                setProgress(progress * 1000);
                loadingBar.incrementProgressBy(progress);
                if (progress == 100) {
                    loadingBar.setProgress(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // A URL takes priority; when both values are blank nothing loads and no message appears.
        if (!Utils.isBlank(currentUrl)) {
            webView.loadUrl(currentUrl);
        } else if (!Utils.isBlank(html)) {
            Toast.makeText(this, "Hyperlink is not invalid.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrweb_back_btn:
                finish();
                break;
            case R.id.qrweb_qr_btn:
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner, so
        // other requests fall through untouched.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                intent);
        if (scanResult != null) {
            String scanContent = scanResult.getContents();
            // Blank content, as from a cancelled scan, gets the failure message instead of a URL
            // check.
            if (!Utils.isBlank(scanContent)) {
                if (Utils.isValidURL(scanContent)) {
                    currentUrl = scanContent;
                    webView.loadUrl(currentUrl);
                } else {
                    Toast.makeText(this, "Invalid Url", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.result_failed_why), Toast.LENGTH_LONG).show();
            }
        }
    }
}
