/*
 * Drives one student through annotating a picture for a hand-in. The test writes a white PNG,
 * picks it from the gallery into the hand-in list and opens it in ImageViewActivity. It adds text
 * and a blue pen stroke, checks undo and redo on the shown bitmap, then saves. It checks that the
 * saved file decodes with blue where the stroke ran and that it reaches the server's homework
 * record. A last step opens the editor on a file that is not an image.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.ImageViewActivity;
import com.telvivan.wizlearnapp_nuhs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** An image from the hand-in list takes text, colour and pen, undo and redo, and comes back saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotateTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before the tests and blocks until local port 443 accepts a connection, failing
        // after two minutes.
        AppDriver.awaitServer();
    }

    /**
     * Reads the pixel the editor shows, from its image view's background bitmap. x and y are
     * bitmap coordinates, so they match touch coordinates only while the view is exactly as wide
     * as the bitmap; the width assertion below guards that.
     */
    static int shown(Activity editor, int x, int y) {
        View image = editor.findViewById(R.id.mp_imageview);
        return ((BitmapDrawable) image.getBackground()).getBitmap().getPixel(x, y);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event goes straight to
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void annotatedImageIsSavedAndHandedBack() throws Exception {
        // A white 200 by 200 source means any annotation pixel differs from Color.WHITE, giving
        // the pixel checks below a plain baseline.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ward.png");
        photo.getParentFile().mkdirs();
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity upload = HandInTest.openHandIn(AppDriver.signInToMenu("student1", "study1"), 1);
        AppDriver.waitFor("the media types", () -> upload.findViewById(R.id.photo_media_btn).getVisibility() == View.VISIBLE);
        Intent pick = HandInTest.choose(upload, R.id.photo_media_btn, 0);
        Activity gallery = AppDriver.start(pick);
        ((ListView) gallery.findViewById(android.R.id.list)).setItemChecked(0, true);
        gallery.findViewById(android.R.id.button1).performClick();
        HandInTest.answer(upload, pick, gallery);
        ListView list = HandInTest.list(upload);
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(upload).getNextStartedActivityForResult().intent;
        Activity editor = AppDriver.start(edit);
        assertTrue(editor instanceof ImageViewActivity);

        // text
        editor.findViewById(R.id.ann_text_btn).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ann_text_container).getVisibility());
        ((EditText) editor.findViewById(R.id.text_editview)).setText("Bed 12");
        editor.findViewById(R.id.text_done_btn).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.ann_text_container).getVisibility());
        // The text counts as drawn if any pixel on row 35 between x 20 and 79 is no longer white;
        // exact glyph placement is not checked.
        boolean written = false;
        for (int x = 20; x < 80; x++) {
            written |= shown(editor, x, 35) != Color.WHITE;
        }
        assertTrue(written);

        // blue pen across the middle
        editor.findViewById(R.id.ann_color_btn).performClick();
        // The colour dialog is a DialogFragment, whose commit runs on the main looper, so the
        // looper must idle before findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment colours = (DialogFragment) editor.getFragmentManager().findFragmentByTag("dialog");
        colours.getDialog().findViewById(R.id.blue_btn).performClick();
        editor.findViewById(R.id.ann_pen_btn).performClick();
        View image = editor.findViewById(R.id.mp_imageview);
        assertEquals(200, image.getWidth());
        // A stroke from x 20 to 180 along y 100 passes through (100, 100), the pixel checked after
        // the stroke, after undo and after redo.
        touch(image, MotionEvent.ACTION_DOWN, 20, 100);
        touch(image, MotionEvent.ACTION_MOVE, 100, 100);
        touch(image, MotionEvent.ACTION_UP, 180, 100);
        int blue = editor.getResources().getColor(R.color.ann_blue);
        assertEquals(blue, shown(editor, 100, 100));
        editor.findViewById(R.id.ann_undo_btn).performClick();
        assertEquals(Color.WHITE, shown(editor, 100, 100));
        editor.findViewById(R.id.ann_redo_btn).performClick();
        assertEquals(blue, shown(editor, 100, 100));

        editor.findViewById(R.id.draw_save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(0, result.getIntExtra("position", -1));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("image_url"));
        int pixel = saved.getPixel(100, 100);
        // The saved file is checked loosely, blue above 150 and red below 100, rather than against
        // the exact colour resource value.
        assertTrue(Color.blue(pixel) > 150 && Color.red(pixel) < 100);
        HandInTest.answer(upload, edit, editor);

        // the saved file reaches the server under its own name
        upload.findViewById(R.id.uploadmedia_submit_btn).performClick();
        // A confirm dialog may or may not show on submit; when one is showing, its positive button
        // is pressed so the upload goes ahead.
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        if (replace != null && replace.isShowing()) {
            replace.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        AppDriver.waitFor("the upload", upload::isFinishing);
        // The record kept for homework must hold a line with these fields and the saved file's own
        // name, followed by a space.
        String sent = "2001 HW202 Picture " + new File(result.getStringExtra("image_url")).getName() + " ";
        assertTrue(LessonResourcesTest.kept("homework").contains(sent));

        // a file that is not a picture opens the editor empty
        File notes = HandInTest.write(new File(photo.getParentFile(), "notes.png"), "not a picture");
        Activity empty = AppDriver.start(new Intent(AppDriver.context(), ImageViewActivity.class).putExtra("image_uri", notes.getAbsolutePath()));
        // Given text bytes under a .png name, the editor must still open and not finish.
        assertTrue(!empty.isFinishing());
    }
}
