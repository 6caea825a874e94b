/*
 * On the boot-completed broadcast, schedules the daily alarm again at the stored hour and minute,
 * because alarms scheduled with the system do not survive a reboot.
 */
package com.melrorio.dictrecivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // device boot ho gaya, dobara schedule karo
        if (intent.getAction() != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            scheduleDailyAlarm(context);
        }
    }

    /**
     * Uses today's date at the stored time, or 18:30 when nothing is stored, with seconds zeroed,
     * and passes that Calendar to AppUtils unchanged.
     */
    private void scheduleDailyAlarm(Context context) {
        PreferenceStore storage = new PreferenceStore(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, storage.getInt("hour", 18));
        calendar.set(Calendar.MINUTE, storage.getInt("minute", 30));
        calendar.set(Calendar.SECOND, 0);

        AppUtils.scheduleDailyAlarm(context, calendar);
    }
}
