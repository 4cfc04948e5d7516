package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens: network state, dates, stored user data and text checks.
 */
public class Utils {

    // true when there is a connected network
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // today as yyyyMMdd, the prefix of the credentials and tracking parameters
    public static String getYYYYMMDD() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // the current date and time for the tracking records
    public static String Date2String4ContentTracking() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // null, empty or only white space
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    // the app's version code
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // the role number stored at sign-in
    public static String getRole(Context context) {
        return context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("role", "0");
    }

    // ********************* Dates ************************************

    // a date such as 2014-05-01T08:00:00 from the server
    public static Date getDateByISOString(String iso) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(iso);
    }

    // the server's date, or now when it can't be read
    public static Date convertISODate2Nor(String iso) {
        try {
            return getDateByISOString(iso);
        } catch (ParseException e) {
            return new Date();
        }
    }

    // a date as people read it
    public static String DateConvertor(Date date) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(date);
    }

    // a date in the server's ISO form
    public static String getDateInISOFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    // the server's ISO date as people read it, with AM or PM
    public static String getDateTimeDescByISOStr(Context context, String iso) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(convertISODate2Nor(iso));
    }

    // a file name made of the current time
    public static String getFileNameByDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    // ********************* Files ************************************

    private static final List<String> DOWNLOAD_EXTS = Arrays.asList("zip", "pdf", "mp3", "m4a", "wav", "mp4",
            "m4v", "mov", "3gp", "wmv", "jpg", "jpeg", "png", "tiff", "tif", "gif", "bmp", "doc", "docx",
            "txt", "xls", "xlsx", "csv", "ppt", "pptx");

    // the last part of the URL's path: the name its download is saved under
    public static String getFilename(String url) {
        if (isBlank(url)) {
            return null;
        }
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return isBlank(name) ? null : name;
    }

    // the extension without its dot, or "" when there is none
    public static String getFileExt(String name) {
        String filename = getFilename(name);
        if (filename == null || filename.lastIndexOf('.') < 0) {
            return "";
        }
        return filename.substring(filename.lastIndexOf('.') + 1);
    }

    public static String getFilenameWithoutExt(String path) {
        String filename = new File(path).getName();
        return filename.lastIndexOf('.') < 0 ? filename : filename.substring(0, filename.lastIndexOf('.'));
    }

    // whether the URL names a file that the app downloads, rather than a page
    public static boolean isDownloadResource(String url) {
        return DOWNLOAD_EXTS.contains(getFileExt(url).toLowerCase(Locale.US));
    }

    // the folder of the downloads, ending with a separator
    public static String getAPPFileDirPath() {
        return DownloadingHelper.fileDir + File.separator;
    }

    // whether a file of that name was downloaded
    public static boolean isFileExist(String filename) {
        return filename != null && new File(getAPPFileDirPath() + filename).exists();
    }

    public static boolean isSDExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isValidURL(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    // ********************* Media ************************************

    // a small picture of the image file
    public static Bitmap getPhotoBtm(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }

    // the image file decoded at about the given size
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // the bitmap turned upright by its EXIF orientation
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // a small picture of the video's first frame
    public static Bitmap getVideoBtm(Uri uri) {
        return ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    // the file behind a content:// Uri of the media store, as a file Uri
    public static Uri convertContentUri2SDCardUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return uri;
        }
        try {
            return cursor.moveToFirst() ? Uri.fromFile(new File(cursor.getString(0))) : uri;
        } finally {
            cursor.close();
        }
    }
}
