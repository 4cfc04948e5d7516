/*
 * Routes WebView navigation: links ending in .mp4 open in an external app through ACTION_VIEW, and
 * all others load in the same WebView.
 */
package com.telvivan.wizlearnapp.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyCustomWebViewClient extends WebViewClient {

    private Context context;

    public MyCustomWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Both branches return true, so the WebView never loads the URL on its own. The context must
     * be an Activity for the cast to succeed.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ( url.endsWith(".mp4") || url.endsWith("some other supported type") ) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ((Activity)context).startActivity(intent);
            return true;
        } else {
            view.loadUrl(url);
            return true;
        }
    }
}
