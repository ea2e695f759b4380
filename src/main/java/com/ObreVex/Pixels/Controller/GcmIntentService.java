/*
 * Handles push intents handed over by a wakeful broadcast receiver and turns them into
 * notifications. Send-error and deleted-message types post a notification containing the raw
 * extras. A regular message has its extras read with defaults and is filtered by the user's push
 * settings. It is then packed into a JSON object with "aps", "api" and timestamp parts. If the app
 * is not in the foreground, the message becomes a system notification and the JSON is stored
 * through NotificationExternalReadWrite; otherwise the JSON is passed to BaseActivity. The wakeful
 * intent is always completed at the end.
 */
package com.ObreVex.Pixels.Controller;

import Utils.NotificationExternalReadWrite;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Ixrizo.R;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

import java.util.List;

public class GcmIntentService extends IntentService {
    /**
     * Every notification posted here uses this one ID, so a new one replaces the one still shown.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            // For send-error and deleted types, the target IDs are empty, so tapping the
            // notification opens MainActivity with blank targets.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString(), "", "","");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(), "", "", "");
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                JSONObject root = new JSONObject();
                JSONObject aps = new JSONObject();
                JSONObject api = new JSONObject();
                boolean enabled;

                try {
                    // timestamp in seconds
                    int timestamp = (int) (System.currentTimeMillis() * 0.001);

                    // Each missing extra falls back to a fixed default, so a bare message still
                    // yields a full JSON object.
                    String activitytype = extras.getString("activitytype", "uploaded");

                    String target = extras.getString("target", "activityfeed");
                    String imgid = extras.getString("imageid", "");
                    String memidtype = extras.getString("memberidtype", "galleryid");
                    String memidID = extras.getString("memberid", "");
                    String msg = extras.getString("message", "new notification");
                    // enabled stays false if the settings are null or no branch below matches;
                    // such messages are dropped without a notification.
                    enabled = false;

                    JSONObject pushSettings = NotificationExternalReadWrite.readUserPushSetting();
                    if (pushSettings!= null) {
                        // Branches are tried in order, and a kind whose setting is false falls
                        // through to the next test. A missing setting counts as enabled. Example:
                        // "comment_like" with likeSetting false skips the first branch, fails
                        // "favorite", then matches "comment" and becomes "commented on".
                        if (activitytype.contains("like") && pushSettings.optBoolean("likeSetting", true)) {
                            activitytype = "liked";
                            enabled = true;
                        } else if (activitytype.contains("favorite") && pushSettings.optBoolean("favoreiteSetting", true)) {
                            activitytype = "favorited";
                            enabled = true;
                        } else if (activitytype.contains("comment") && pushSettings.optBoolean("commentsSetting", true)) {
                            activitytype = "commented on";
                            enabled = true;
                        } else if (activitytype.contains("follow") && pushSettings.optBoolean("followsSetting", true)) {
                            activitytype = "newfollower";
                            enabled = true;
                        } else if (activitytype.contains("upload") && pushSettings.optBoolean("uploadSetting", true)) {
                            activitytype = "uploaded";
                            enabled = true;
                        }
                    }
                    // badge is always 1 and sound "default", whatever the incoming extras say.
                    aps.put("alert", msg);
                    aps.put("badge", 1);
                    aps.put("sound", "default");

                    api.put("activitytype", activitytype);
                    api.put("target", target);
                    api.put("imageid", imgid);
                    api.put("memberidtype", memidtype);
                    api.put("memberid", memidID);

                    root.put("aps", aps);
                    root.put("api", api);

                    root.put("timestampe", timestamp);
                    // Outside the foreground, the message is posted and stored. In the foreground,
                    // only BaseActivity receives it, with no system notification.
                    if (!isAppRunning() && enabled)
                    {
                        sendNotification(msg, imgid, memidID, memidtype);
                        NotificationExternalReadWrite.handleNewNotification(root);
                    }
                    else
                    {
                        if (enabled)
                            BaseActivity.handleNotificationReceive(root.toString(), false);
                    }
                }catch (Exception E){
                    // Any failure, including JSON errors, is logged and the message dropped.
                    // completeWakefulIntent still runs because it sits after the try block.
                    Log.e("GcmIntentService", "Failed to handle push message", E);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The tap intent carries the target image, member ID and member type, which MainActivity reads
     * as redirect extras.
     */
    private void sendNotification(String msg, String targetimgid, String targetmemid, String targetmemtype) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("IS_OUTSIDE_NOTIFICATION_REDIRECT", true);
        // The type extra is always "favor", whatever activitytype the message carried.
        intent.putExtra("isActivityDirect-TYPE","favor");
        intent.putExtra("isActivityDirect-TargetIMGID",targetimgid);
        intent.putExtra("isActivityDirect-TargetMEMID", targetmemid);
        intent.putExtra("isActivityDirect-TargetMEMTYPE", targetmemtype);


        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent has its extras
        // replaced, so the tap opens the latest message's targets.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Pixels")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);

        // NOTIFICATION_ID is fixed at 1, so this replaces any earlier notification from this
        // service.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private boolean isAppRunning()
    {
        // The initial true is overwritten before the loop, so a null process list yields false.
        boolean isRunning = true;

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = activityManager.getRunningAppProcesses();
        isRunning = false;
        if (processInfo != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfo) {
                // True only when a process named exactly as this package runs at foreground
                // importance; a background or visible-but-not-foreground state counts as not
                // running.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && getPackageName().equals(info.processName)) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }
}
