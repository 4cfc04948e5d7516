package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Each web module of the menu opens the logon-gateway page in the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.awaitServer();
    }

    // what the server sends for the url, read as the WebView would
    static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void webModulesOpenTheirGatewayPageForTheUser() {
        Activity menu = AppDriver.signInToMenu("student1", "study1");
        // Each pair is the menu label, which is also the expected title, and the module name sent
        // to the gateway, which the server echoes as the page heading; the two differ for iSpace
        // and Attendance Report.
        String[][] modules = {{"Survey", "Survey"}, {"Quiz", "Quiz"}, {"iSpace", "ISpace"},
                {"Attendance Report", "attendanceReport"}};
        for (String[] module : modules) {
            Activity web = MenuTest.open(menu, module[0]);
            assertTrue(web instanceof WebViewActivity);
            assertEquals(module[0], ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            String page = fetch(url);
            // The page is passed as the failure message, so a mismatch shows what came back.
            assertTrue(page, page.contains("<h1>" + module[1] + "</h1>") && page.contains("Lim Wei Jie"));
        }
    }
}
