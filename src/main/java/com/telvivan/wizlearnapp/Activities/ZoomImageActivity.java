/*
 * Loads a bitmap from a file path and lets a two-finger pinch scale it around the pinch's centre
 * through the view's image matrix. The lesson extras are read once in onCreate. Together with the
 * opening time, they decide in onDestroy whether the minutes viewed are reported and to which
 * address.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp_nuhs.R;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

/**
 * Shows the image file at "image_uri", zoomed with two fingers. For a lesson or course resource
 * ("les_id", "res_id", "is_lesson") the minutes spent on it are sent when it closes.
 */
public class ZoomImageActivity extends Activity {
    private ImageView imageView;
    /**
     * Reused for every gesture; scale keeps the running zoom that each pinch step multiplies.
     */
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private String lesId;
    private String resId;
    private boolean isLesson;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image_layout);
        ((Button) findViewById(R.id.zoom_back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView = (ImageView) findViewById(R.id.zoom_imageview);
        // decodeFile returns null when the file can't be decoded, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_uri")));
        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamped to the range 0.5 to 5: at a scale of 4, a pinch factor of 1.5 would give
                // 6, so it stops at 5.
                scale = Math.max(0.5f, Math.min(scale * d.getScaleFactor(), 5f));
                // setScale replaces the whole matrix, so each step pivots on the current pinch
                // centre and keeps no earlier offset.
                matrix.setScale(scale, scale, d.getFocusX(), d.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the pinch detector consumes touches; single-finger moves are not handled.
                return detector.onTouchEvent(event);
            }
        });
        lesId = getIntent().getStringExtra("les_id");
        resId = getIntent().getStringExtra("res_id");
        isLesson = getIntent().getBooleanExtra("is_lesson", false);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        if (lesId != null && resId != null) {
            // Whole minutes come from integer division; e.g. 59999 ms gives 0.
            String mins = "" + (System.currentTimeMillis() - startTime) / 60000;
            String url = isLesson ? DataManager.getResDurationUrl(this, lesId, resId, mins)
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
