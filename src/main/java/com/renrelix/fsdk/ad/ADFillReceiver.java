/*
 * Starts ADFillService whenever this receiver gets a broadcast, which is how the daily alarm set
 * by ADFillService brings the service back.
 */
package com.renrelix.fsdk.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrelix.fsdk.callmonitor.helper.Logger;

public class ADFillReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("adSDK","UpdateReceiver onReceive ");
        context.startService(new Intent(context,ADFillService.class));
    }
}
