/*
 * Starts photo or video capture, or a gallery or video pick, after the user chooses from a
 * single-choice dialog. Results come back to the Activity's onActivityResult with request codes
 * 1000 for photo capture, 1001 for gallery photos, 1002 for video capture and 1003 for a picked
 * video. The capture methods store the target file's Uri in captureResPath, so the caller can find
 * the file once the result arrives. Every launcher casts context to Activity, so getInstance must
 * be given an Activity.
 */
package com.telvivan.wizlearnapp.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import luminous.pick.CustomGalleryActivity;

/**
 * Used for submit media files or get path of media files.
 */
public class UploadMediaHelper {
    private static UploadMediaHelper uploadMediaHelper = null;

    /**
     * Each capture overwrites this value. For video it is set only on the JELLY_BEAN branch; on
     * other versions it keeps its previous value.
     */
    public Uri captureResPath;
    private AlertDialog.Builder alert;
    private Context context;

    public static UploadMediaHelper getInstance(Context context) {
        if (uploadMediaHelper == null) uploadMediaHelper = new UploadMediaHelper();
        // The context is replaced on every call, so results go to the most recent caller rather
        // than the first.
        uploadMediaHelper.context = context;
        return uploadMediaHelper;
    }

    /**
     * Creates an empty, date-named file in the public Pictures directory and passes it as
     * EXTRA_OUTPUT, so the camera writes the full image there. If createNewFile fails, the error
     * is only printed and the camera still launches.
     */
    public void capturePhoto() {
        File filePhoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "IMG_" + Utils.getFileNameByDate() + ".jpg");
        if (!filePhoto.exists()) {
            try {
                filePhoto.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        captureResPath = Uri.fromFile(filePhoto);
        Intent captureAction = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureAction.putExtra(MediaStore.EXTRA_OUTPUT, captureResPath);
        ((Activity) context).startActivityForResult(captureAction, 1000);

    }

    private void captureVideo() {
        Intent captureAction = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // A Movies-directory output file is prepared only when the API level is exactly 16. On
        // every other version no output extra is given, and the capture app chooses where to save.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            File fileVideo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());
            if (!fileVideo.exists()) fileVideo.mkdir();
            File filePhoto = new File(fileVideo,
                    "VID_" + Utils.getFileNameByDate() + ".3gp");
            if (!filePhoto.exists()) {
                try {
                    filePhoto.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            captureResPath = Uri.fromFile(filePhoto);
            captureAction.putExtra(MediaStore.EXTRA_OUTPUT, captureResPath);
        }
        ((Activity) context).startActivityForResult(captureAction, 1002);

    }

    /**
     * The "max" extra tells CustomGalleryActivity how many images may be chosen.
     */
    public void getPhotoFromGallery(int maxImgNum) {
        Intent intent = new Intent();
        intent.setClass(context, CustomGalleryActivity.class);
        intent.setAction("luminous.ACTION_MULTIPLE_PICK");
        intent.putExtra("max", maxImgNum);
        ((Activity) context).startActivityForResult(intent, 1001);

    }

    private void getVideoFromSDCard() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, 1003);
    }


    public void showAlert(String title, final int maxImgNum, final String... options) {
        alert = new AlertDialog.Builder(context);

        // The choice depends on both the index and the label. Index 0 picks from storage and index
        // 1 captures, while a label containing "photo" (case-sensitive) means photo and any other
        // label means video. Indexes above 1 only close the dialog.
        alert.setTitle(title).setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //choose photo / choose video
                        if (options[which].contains("photo")) {
                            getPhotoFromGallery(maxImgNum);
                        } else {
                            getVideoFromSDCard();
                        }
                        break;
                    case 1:
                        //take photo / take video
                        if (options[which].contains("photo")) {
                            capturePhoto();
                        } else {
                            captureVideo();
                        }
                        break;
                }
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", null).show();
    }
}
