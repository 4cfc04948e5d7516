package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp_nuhs.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would: from its launcher intent, screen by screen. */
public class AppDriver {

    // the stand-in server is started by the build; wait until it answers
    public static void awaitServer() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // a new process: the app's singletons from an earlier test, which hold its context, are gone
    static void newProcess() {
        String[] singletons = {"Objects.Lessons", "Utility.CourseHelper", "Utility.EConsentHelper", "Utility.AudioRecorderHelper", "Utility.UploadMediaHelper"};
        for (String name : singletons) {
            try {
                Class<?> cls = Class.forName("com.telvivan.wizlearnapp." + name);
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    // the device's media scanner, which a camera intent for a file asks first (targetSdk 22); it
    // hands back the file's own URI, where the test then writes as the camera would
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // the launcher activity of the manifest, after its splash animation has run
    public static Activity launch() {
        newProcess();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Context ctx = context();
        Activity splash = start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // the user leaves the screen for good
    public static void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    // the user comes back to the screen from the one it opened
    public static void returnTo(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    // opens the screen that the app asked for last
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // from the start to the sign-in screen, then signs in; returns the sign-in screen. The app's
    // folder holds no downloads from an earlier test: its path is fixed when the app first loads.
    public static Activity signIn(String account, String password) {
        File[] downloads = new File(DownloadingHelper.fileDir).listFiles();
        for (File file : downloads == null ? new File[0] : downloads) {
            if (file.isFile()) {
                file.delete();
            }
        }
        Activity login = next(next(launch()));
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    // signs in and waits for the menu
    public static Activity signInToMenu(String account, String password) {
        final Activity login = signIn(account, password);
        waitFor("the menu", login::isFinishing);
        return next(login);
    }
}
