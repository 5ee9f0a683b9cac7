/*
 * Broadcast receiver whose onReceive ignores every intent, so any broadcast it receives has no
 * effect.
 */
package com.meltetro.lairunfish.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
