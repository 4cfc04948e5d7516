package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for MuPDF's viewer (a native renderer, not rebuilt here): it opens the PDF file named
 * by the intent's data and shows its name and size instead of its pages.
 */
public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getData().getPath());
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(file.exists() ? "PDF " + file.getName() + " (" + file.length() + " bytes), lesson "
                + getIntent().getStringExtra("lesson_id") : "The file does not exist.");
        setContentView(text);
    }
}
