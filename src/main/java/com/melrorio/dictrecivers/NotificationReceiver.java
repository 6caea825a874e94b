/*
 * Handles each alarm broadcast by taking a word of the day from the local database, posting a
 * notification that opens that word's detail screen, and scheduling the same stored time one day
 * later. Every broadcast bumps a stored notification count and saves the chosen word's id,
 * whatever the alarm setting. The notification and the next alarm both happen only when the alarm
 * is enabled and a word was found. Three build paths cover Android 8.0 and later, 5.1 to 7.1, and
 * older versions.
 */
package com.melrorio.dictrecivers;

import database.WordDatabase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fsapps.urdulughat.offline.dictionary.R;
import com.melrorio.urdtourddict.WordDetail;
import com.melrorio.urdtourddict.model.Word_u2u;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotificationReceiver extends BroadcastReceiver {


    /**
     * The intent's action is not checked, so any broadcast delivered here shows the word.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        showWordOfTheDay(context);

    }

    /**
     * The extras carry the word's id, its text under the key "Word_u2u" and its getEqui_word value
     * under "info".
     */
    private Intent buildWordIntent(Context context, Word_u2u word) {
        Intent intent = new Intent(context, WordDetail.class);
        intent.putExtra("id", word.getId());
        intent.putExtra("Word_u2u", word.getWord());
        intent.putExtra("info", word.getEqui_word());
        return intent;
    }

    private void showWordOfTheDay(Context context) {
        PreferenceStore storage = new PreferenceStore(context);

        // Read first, yet the counter and last word id below are updated even when the alarm is
        // off.
        boolean alarmEnabled = storage.isAlarmEnabled();
        // Starts from 0 when nothing is stored, so the first broadcast saves 1.
        int count = storage.getNotificationCount(0);
        count++;
        storage.setNotificationCount(count);

        WordDatabase dataBase = new WordDatabase(context);
        Word_u2u wordsModel = null;
        // Any failure opening or querying the database is swallowed and treated as no word, which
        // skips both the notification and the next alarm.
        try {
            dataBase.openDatabase();
            wordsModel = dataBase.getWordOfTheDay();
            if (wordsModel != null) {
                storage.setLastWordId(wordsModel.getId());
            }
        } catch (Exception ignored) {
            wordsModel = null;
        }
        // Closed before the notification is built; only the returned word object is used
        // afterwards.
        dataBase.close();
        if (alarmEnabled && wordsModel != null) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 every notification needs a channel, created here with high importance,
            // lights, vibration and a badge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String notificationChannelId = "WordOfTheDay";
                CharSequence channelName = "WordOfTheDay";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                // Creating a channel whose id already exists does not change its settings, so
                // calling this on every alarm is fine.
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Intent intent = buildWordIntent(context, wordsModel);
                // Activities above an existing WordDetail in the task are closed when this intent
                // is delivered.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Android 12 and later require each PendingIntent to state its mutability. Request
                // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each day and swaps in
                // the new word's extras.
                PendingIntent pendingIntent =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The vibrate pattern lists millisecond times starting with a delay: wait 1 s,
                // vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "WordOfTheDay")
                        .setSmallIcon(R.drawable.ic_word_of_day)
                        .setContentTitle("Dictionary")
                        .setContentText("Word of the Day: "+wordsModel.getWord())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent).setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.wod_notification_color))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                if (notificationManager != null) {
                    // The fixed id 100 makes each new word replace the previous notification
                    // instead of adding another.
                    notificationManager.notify(100, notificationBuilder.build());
                }

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = buildWordIntent(context, wordsModel);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WordOfTheDay")
                        .setSmallIcon(R.drawable.ic_word_of_day)
                        .setContentTitle("Dictionary")
                        .setContentText("Word of the Day: "+wordsModel.getWord())
                        .setContentIntent(pendingIntent).setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.wod_notification_color))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                if (notificationManager != null) {
                    notificationManager.notify(100, builder.build());
                }
            } else {
                Intent intent = buildWordIntent(context, wordsModel);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The older constructor without a channel id; this path also sets no accent color.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_word_of_day)
                        .setContentTitle("Dictionary")
                        .setContentText("Word of the Day: "+wordsModel.getWord())
                        .setContentIntent(pendingIntent).setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                if (notificationManager != null) {
                    notificationManager.notify(100, builder.build());
                }
            }
            // The next alarm is scheduled only here, inside the enabled-and-found branch.
            scheduleNextAlarm(context);
        }
    }

    /**
     * Builds today's stored time, then adds one day in milliseconds. Example: a broadcast at 07:15
     * with 07:15 stored yields 07:15 the following day.
     */
    private void scheduleNextAlarm(Context context) {
        PreferenceStore storage = new PreferenceStore(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, storage.getInt("hour", 18));
        calendar.set(Calendar.MINUTE, storage.getInt("minute", 30));
        calendar.set(Calendar.SECOND, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1));

        AppUtils.scheduleDailyAlarm(context, calendar);
    }

}
