/*
 * Handles GCM intents passed on by GcmBroadcastReceiver and turns data messages into system
 * notifications. Each intent first sets the parent and comment flags, drops messages meant for the
 * other portal role, and then ignores the message if the user is logged out or the extras are
 * empty. For a data message, sendNotification picks a target screen and back stack from the module
 * type and builds a notification with a custom layout. It posts that notification only when
 * another app is in the foreground. Both normal exits of onHandleIntent call
 * completeWakefulIntent, which releases the receiver's wake lock.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Activities.AnnouncementActivity;
import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TeacherAnnTypeActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GcmIntentService extends IntentService {

    /**
     * Id for notifications that are not comments. It is raised after each such message, so a new
     * notification takes a fresh slot instead of replacing the last one. Because it is static, it
     * lasts only as long as the process and starts again at 835.
     */
    public static int NOTIFICATION_ID = 835;
    /**
     * Fixed id, so a new comment notification replaces the previous one.
     */
    public static int COMMENT_NOTIFICATION_ID = 834;
    NotificationCompat.Builder builder;
    public static String TAG = "GcmIntentService";
    private NotificationManager mNotificationManager;

    /**
     * Set for each intent in onHandleIntent before roleFilter and sendNotification read them;
     * IntentService handles intents one at a time on its worker thread.
     */
    boolean isComment,isParent;
    private SharedPreferences sp;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

         sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
         isParent = sp.getBoolean("is_parent",false);
         // Subtype 50001 marks a comment, and a missing subtypeid reads as "0".
         isComment = Integer.parseInt(extras.getString("subtypeid","0")) == 50001;

        // Messages meant for the other portal role are dropped here, and the receiver's wake lock
        // let go.
        if(roleFilter(extras.getString("portaltype",""))) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        // A missing or blank puid counts as logged out.
        boolean isLoggedOut = Utils.isBlank(sp.getString("puid", null));

        if (extras.isEmpty() || isLoggedOut)
            Toast.makeText(this, "You haven't login or incorrect parameters !", Toast.LENGTH_LONG).show();
        else {
            // Send-error and deleted-message events are only logged; no notification is built for
            // them.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.v(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.v(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {
                    // The title defaults to "no title". If moduleid, moduletypeid or subtypeid
                    // does not parse as an int, the NumberFormatException is caught and printed,
                    // and nothing is posted.
                    sendNotification(extras.getString("title", "no title"), Integer.parseInt(extras.getString("moduleid")),
                            Integer.parseInt(extras.getString("moduletypeid")), extras.getString("moduletypename"), extras.getString("author"),Integer.parseInt(extras.getString("subtypeid","0")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Raised after every data message that is not a comment, whether or not
                // sendNotification posted anything. For example, 835 becomes 836 for the next one.
                if(!isComment)
                    NOTIFICATION_ID++;
            }

        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns true when the message should be dropped. On a parent device, any portaltype other
     * than "parents" (ignoring case) is dropped; on any other device, "parents" messages are
     * dropped. For example, a parent getting "staff" gives true, a non-parent getting "Parents"
     * gives true, and a parent getting a comment gives false whatever the portaltype.
     */
    private boolean roleFilter(String portalType){

        // Comment notifications are never filtered out for parents
        if(isComment && isParent)
            return false;

        if(isParent && !portalType.equalsIgnoreCase("parents")){
            return true;
        }
        else if(!isParent && portalType.equalsIgnoreCase("parents"))
            return true;

        return false;

    }

    /**
     * Builds the back stack and target Intent for moduleTypeID, then the notification, and returns
     * without posting when this app's task is on top.
     */
    private void sendNotification(String msg, int moduleID, int moduleTypeID, String moduleTypeName, String author,int subTypeId) throws UnsupportedEncodingException {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent contentIntent;
        // Types 3, 1, 50 and 62 open WebViewActivity with a gateway URL and leave out the url
        // extra when DataManager returns null. Type 0 opens a lesson, 5 an announcement or a
        // comment, 9 a blog, and any other type MenuActivity alone.
        switch (moduleTypeID) {
            case 3:
                stackBuilder.addParentStack(WebViewActivity.class);
                contentIntent = new Intent(this, WebViewActivity.class);
                String url = DataManager.getURL_LogonGatewayDirect(this, "Survey", false);
                if (url != null) {
                    contentIntent.putExtra("url", url);
                    contentIntent.putExtra("type", "Survey");
                }
                break;
            case 1:
                stackBuilder.addParentStack(WebViewActivity.class);
                contentIntent = new Intent(this, WebViewActivity.class);
                String quizUrl = DataManager.getURL_LogonGatewayDirect(this, "Quiz", false);
                if (quizUrl != null) {
                    contentIntent.putExtra("url", quizUrl);
                    contentIntent.putExtra("type", "Quiz");
                }
                break;
            case 0:

                Intent activityIntent;
                // The stack becomes the parents of LessonSubActivity, then LessonActivity flagged
                // is_from_pn, then, at the end, LessonSubActivity for lesson moduleID, so Back
                // from the lesson leads to LessonActivity.
                stackBuilder.addParentStack(LessonSubActivity.class);

                activityIntent = new Intent(this, LessonActivity.class);
                activityIntent.putExtra("is_from_pn", true);
                contentIntent = new Intent(this, LessonSubActivity.class);
                contentIntent.putExtra("lesson_id", moduleID);

                // Subtype 98980001 labels both screens "Mobile project"; every other subtype
                // labels them "Lesson".
                if(subTypeId == 98980001){
                    contentIntent.putExtra("header_title","Mobile project");
                    contentIntent.putExtra("is_mp",true);
                    activityIntent.putExtra("header_title","Mobile project");
                    activityIntent.putExtra("is_mp",true);
                }
                else{
                    contentIntent.putExtra("header_title","Lesson");
                    contentIntent.putExtra("is_mp",false);
                    activityIntent.putExtra("header_title","Lesson");
                    activityIntent.putExtra("is_mp",false);
                }



                stackBuilder.addNextIntent(activityIntent);
                break;

            case 5:

                Announcement announcement = new Announcement();
                // Only the id is set; the object travels as an extra to the target screen.
                announcement.setId(moduleID+"");

                // Comments open CommentActivity with AnnouncementActivity directly beneath it.
                if(subTypeId == 50001){

                    stackBuilder.addParentStack(CommentActivity.class);
                    stackBuilder.addNextIntent(new Intent(this, AnnouncementActivity.class));

                    contentIntent = new Intent(this, CommentActivity.class);
                    contentIntent.putExtra("announce", announcement);


                }
                else{
                    boolean isTeacher,isCorp,isTypeTeacher,isOtherTeacher;

                    // getRole must give a numeric string. Otherwise the NumberFormatException
                    // reaches the catch in onHandleIntent and nothing is posted.
                    int role = Integer.parseInt(Utils.getRole(this));
                    isTeacher = role == 2;
                    isTypeTeacher = role == 9;
                    isOtherTeacher = role == 15;
                    isCorp = sp.getBoolean("is_corp", false);

                    stackBuilder.addParentStack(WebViewActivity.class);
                    // TeacherAnnTypeActivity sits beneath the announcement only for corporate
                    // users in role 2, 9 or 15; everyone else gets AnnouncementActivity.
                    if (!isCorp || (!isTeacher && !isTypeTeacher && !isOtherTeacher))
                        stackBuilder.addNextIntent(new Intent(this, AnnouncementActivity.class));
                    else
                        stackBuilder.addNextIntent(new Intent(this, TeacherAnnTypeActivity.class));

                    contentIntent = new Intent(this, WebViewActivity.class);

                    String annURL = DataManager.getURL4Announcement(this, "Announcement", moduleID+"", isParent);
                    contentIntent.putExtra("url", annURL);
                    contentIntent.putExtra("announce", announcement);
                    contentIntent.putExtra("from_pn", true);
                    contentIntent.putExtra("type", "Announcement");
                }
                break;
            case 9:
                stackBuilder.addParentStack(MenuActivity.class);
                // The blog screen gets only a url extra, with MenuActivity's parents as its back
                // stack.
                String blogUrl = DataManager.getBlogUrl(this,moduleID);

                contentIntent = new Intent(this, WebViewActivity.class);
                contentIntent.putExtra("url",blogUrl);


                break;
            case 50:
                stackBuilder.addParentStack(WebViewActivity.class);
                contentIntent = new Intent(this, WebViewActivity.class);
                String ispaceUrl = DataManager.getURL_LogonGatewayDirect(this, "ISpace", false);
                if (ispaceUrl != null) {
                    contentIntent.putExtra("url", ispaceUrl);
                    contentIntent.putExtra("type", "ispace");
                }
                break;
            case 62:
                stackBuilder.addParentStack(WebViewActivity.class);
                contentIntent = new Intent(this, WebViewActivity.class);
                String atdURL = DataManager.getURL_LogonGatewayDirect(this, "attendanceReport", true);
                if (atdURL != null) {
                    contentIntent.putExtra("url", atdURL);
                    contentIntent.putExtra("type", "Attendance Report");
                }
                break;
            default:
                // No parent stack is added here, so the stack holds MenuActivity alone.
                contentIntent = new Intent(this, MenuActivity.class);
                break;
        }
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The URI makes each Intent unique by time. Since request code 0 and FLAG_UPDATE_CURRENT
        // would otherwise match an earlier equal last intent, each notification keeps its own
        // PendingIntent and extras.
        contentIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        stackBuilder.addNextIntent(contentIntent);
        PendingIntent contentPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ico_logon_gateway_64x64)
                    .setSound(notificationSoundUri)
                    .setAutoCancel(true);

        Notification notification = mBuilder.getNotification();
        // This replaces the builder's flags instead of adding to them: lights, ongoing, insistent
        // (the sound repeats until the user responds) and auto-cancel.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

        // Nothing is shown while this app's task is in the foreground, so the later steps run only
        // when the user is elsewhere.
        if(isAppActive())
            return;

        notification.contentView = getGCMLayout(moduleTypeName, msg, author);
        notification.contentIntent = contentPendingIntent;


        // Comments reuse one slot, and other messages use the current counter value.
        if(isComment)
            mNotificationManager.notify(COMMENT_NOTIFICATION_ID, notification);
        else
            mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private RemoteViews getGCMLayout(String moduleType, String msg, String author){
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.gcm_remote_layout);
        views.setImageViewResource(R.id.gcm_image, R.drawable.ico_logon_gateway_64x64);
        views.setTextViewText(R.id.gcm_title, moduleType);
        views.setTextViewText(R.id.gcm_msg, msg);
        views.setTextViewText(R.id.gcm_author, author);
        return views;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's.
     * getRunningTasks(1) returns at most one task, and an empty list counts as not active.
     */
    private boolean isAppActive(){
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> forGroundActivity = activityManager.getRunningTasks(1);
        if(forGroundActivity.isEmpty())
            return false;
        ComponentName componentInfo = forGroundActivity.get(0).topActivity;
        String activityName = componentInfo.getPackageName();

        return activityName.equalsIgnoreCase(getPackageName());
    }
}
