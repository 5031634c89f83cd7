/*
 * Passes NEED_UPDATE broadcasts to UpdateService. A positive notify_mask is queued as a non-full
 * sync with no listener. A missing or zero mask is ignored.
 */
package com.sollaren.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NeedUpdateReceiver extends BroadcastReceiver {
    final UpdateService service;

    NeedUpdateReceiver(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long notifyMask = intent.getLongExtra(UpdateService.NOTIFY_MASK_KEY, 0L);
        if (notifyMask > 0) {
            service.enqueue(notifyMask, false, null);
        }
    }
}
