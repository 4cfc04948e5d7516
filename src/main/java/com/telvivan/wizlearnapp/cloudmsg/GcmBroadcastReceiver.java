package com.telvivan.wizlearnapp.cloudmsg;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives a push message and hands it to GcmIntentService, keeping the device awake until the
 * service calls completeWakefulIntent (at most a minute).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "wake_lock_id";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(new ComponentName(context, GcmIntentService.class));
        synchronized (wakeLocks) {
            int id = nextId++;
            PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wizlearn:push");
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
            context.startService(service.putExtra(EXTRA_WAKE_LOCK_ID, id));
        }
        setResultCode(android.app.Activity.RESULT_OK);
    }

    // lets the device sleep again once the service has handled the intent
    public static void completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLocks.remove(id);
            }
        }
    }
}
