package com.ObreVex.Pixels.Controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands each one to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service gets the received intent itself, extras included.
        intent.setComponent(new ComponentName(context, GcmIntentService.class));
        startWakefulService(context, intent);
    }
}
