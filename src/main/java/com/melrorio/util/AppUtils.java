/*
 * Static helpers used across the app. They cover MyAppFile preference reads and writes, font
 * loading, intents for sharing, email and notification settings, notification-channel checks, and
 * scheduling the word-of-the-day alarm. Most methods branch on Build.VERSION.SDK_INT, so the same
 * call works on old platform levels and on ones with channels, immutable pending intents and the
 * exact-alarm permission. The preferences share the MyAppFile file with AdHelper's AdCount key.
 * loadUrduFont reads the JNNFont.ttf file that DownloadService writes into the same data
 * directory.
 */
package com.melrorio.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.melrorio.dictrecivers.NotificationReceiver;

import java.io.File;
import java.util.Calendar;

public abstract class AppUtils {
    /**
     * Returns 1 when the AppSetting key has never been written; no method in this class writes it.
     */
    public static int getAppSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyAppFile",
                Context.MODE_PRIVATE);
        return pref.getInt("AppSetting", 1);
    }

    /**
     * Defaults to true, so the keyboard counts as enabled until setKeyboardEnabled(false) has been
     * stored.
     */
    public static boolean isKeyboardEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyAppFile",
                Context.MODE_PRIVATE);
        return pref.getBoolean("AppKb", true);
    }
    public static void setKeyboardEnabled(Context context, boolean keyboardEnabled) {
        SharedPreferences pref = context.getSharedPreferences("MyAppFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AppKb", keyboardEnabled);
        editor.apply();
    }

    public static void lockOrientation(Activity activity) {
        // Only API 26 exactly is left unlocked; every other level, older or newer, is forced to
        // portrait.
        if (Build.VERSION.SDK_INT == 26) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void shareText(Context context, String subject, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is always shown, even when one app is set as the default for plain-text
        // sharing.
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static Typeface getCaliFont(Context context) {
        // Each font getter builds a new Typeface from assets on every call, so callers that draw
        // often should keep the result.
        return Typeface.createFromAsset(context.getAssets(), "fonts/CaliFont.ttf");
    }

    public static Typeface getRobotFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Robot.ttf");
    }
    /**
     * Loads the same asset as getRobotFont, so the two return equivalent faces.
     */
    public static Typeface getRobotFontFallback(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Robot.ttf");
    }
    public static Typeface getUrduFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/UrduFont.ttf");
    }

    public static Spanned fromHtmlText(String text) {
        Spanned result;
        // From API 24 the two-argument form is used with legacy mode, which keeps the paragraph
        // handling of the one-argument call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }

    /**
     * Prefers the downloaded JNNFont.ttf in the app's data directory. It falls back to the bundled
     * UrduFont asset when the file is missing, fails the size check, or when any step throws.
     */
    public static Typeface loadUrduFont(Context context) {
        try {
            String strPath = context.getApplicationInfo().dataDir+"/";
            String fontPath = strPath+"JNNFont.ttf";
            File file = new File(fontPath);
            if (file.exists()) {
                // The size check rejects a file of any other size, such as one left partly written
                // by an interrupted download.
                if (isFontFileValid(fontPath)) {
                    return Typeface.createFromFile(fontPath);
                } else {
                    return getUrduFont(context);
                }
            }else{
                return getUrduFont(context);
            }
        }catch (Exception e){
            return getUrduFont(context);
        }
    }

    private static boolean isFontFileValid(String filePath) {
        File file = new File(filePath);
        // Integer division truncates: 13,856,768 bytes gives 13532 and passes, as does any size up
        // to 13,857,791; 13,856,767 bytes, one short, gives 13531 and fails.
        long fileSizeInKB = file.length() / 1024L;
        return fileSizeInKB == 13532L;
    }

    public static String buildTtsUrl(String word, String langId) {
        // Builds a Google Translate text-to-speech URL. word and langId are concatenated as given,
        // so a word with spaces or reserved characters must be URL-encoded by the caller first.
        return "https://translate.google.com.vn/translate_tts?ie=UTF-8&q=" + word + "&tl=" + langId + "&client=tw-ob";
    }

    public static boolean isNotificationEnabled(Context context) {
        // From API 26 the app-level switch is not enough: any single channel at IMPORTANCE_NONE
        // makes the result false. An app with no channels yet passes the loop and gets true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                boolean enabled = notificationManager.areNotificationsEnabled();
                if (!enabled) return false;

                for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false; // Channel is disabled
                    }
                }
                return true; // All good
            }
            // A null NotificationManager is treated as disabled.
            return false;
        } else {
            // Below API 26 only the app-level switch exists.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Whether the channel exists. Below API 26 there are no channels, so the result is true.
     */
    public static boolean hasNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null NotificationManager gives false here.
            return notificationManager != null && notificationManager.getNotificationChannel(channelId) != null;
        }
        return true;
    }

    /**
     * Creates the word-of-the-day channel under the given id; below API 26 there is nothing to
     * create.
     */
    public static void createNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Importance is fixed when the channel is first created; calling again with an
                // existing id does not change the importance the user has set.
                notificationManager.createNotificationChannel(
                        new NotificationChannel(channelId, "Word of the Day", NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

    /**
     * Unlike hasNotificationChannel, a channel that does not exist counts as enabled; only an
     * existing channel at IMPORTANCE_NONE gives false.
     */
    public static boolean isChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            // A null NotificationManager reads as disabled on API 26 and above, while below that
            // level every id is reported enabled.
            return false;
        } else {
            return true;
        }
    }


    public static void openNotificationSettings(Context context) {
        Intent intent;

        // API 26 and above open the app's notification page directly; older levels only have the
        // general app-details screen, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + context.getPackageName()));
        }

        context.startActivity(intent);
    }


    public static void openChannelSettings(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            // The cast requires an Activity context. Any failure, including a non-Activity context
            // or no screen handling the channel action, falls back to the app-level notification
            // settings. Request code 1000 is what the activity's onActivityResult receives on
            // return.
            try {
                ((Activity) context).startActivityForResult(intent, 1000);
            }catch (Exception e){
                openNotificationSettings(context);
            }
        }else{
            openNotificationSettings(context);
        }
    }


    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileProvider and must match the provider
            // declared for the app, or getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            // Below API 24 a plain file URI built from the path is returned.
            return Uri.fromFile(file);
        }
    }

    public static void sendEmail(Context context, String[] to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email; the
        // recipients travel in EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // Resolving first avoids an ActivityNotFoundException; when nothing matches, the user sees
        // a toast instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "Send Email..."));
        }else{
            AppUtils.showToast(context,"No app found");
        }
    }

    /**
     * Window types 11 to 14 each map to their own dimension; every other value, including 15, uses
     * dic_text_size15. getDimension returns pixels already scaled for the display.
     */
    public static float getDialogTextSize(Context context, int winType){
        if (winType==11) {
            return context.getResources().getDimension(R.dimen.dic_text_size11);
        }else if (winType==12) {
            return context.getResources().getDimension(R.dimen.dic_text_size12);
        }else if (winType==13) {
            return context.getResources().getDimension(R.dimen.dic_text_size13);
        }else if (winType==14) {
            return context.getResources().getDimension(R.dimen.dic_text_size14);
        }else{
            return context.getResources().getDimension(R.dimen.dic_text_size15);
        }
    }

    /**
     * Sets one alarm that fires NotificationReceiver at the calendar's time and does not repeat by
     * itself. Request code 100 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a second
     * call replaces the earlier alarm rather than adding another.
     */
    public static void scheduleDailyAlarm(Context context, Calendar calendar) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final int requestCode = 100;
        final int flags;
        final PendingIntent pendingIntent;
        // From API 31 every PendingIntent must state its mutability, so FLAG_IMMUTABLE is added;
        // older levels need only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }


        if (pendingIntent != null && alarmManager != null) {
            // API 33 and above use an inexact alarm that may fire during idle, so no exact-alarm
            // permission check is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and 32 without the exact-alarm permission, no alarm is set at all. A
                // dialog instead offers the system screen to grant it, and the caller must
                // schedule again afterwards. This path needs an Activity context to show the
                // dialog.
                if (!alarmManager.canScheduleExactAlarms()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Permission Required")
                            .setMessage("To get a 'Word of the Day' notifications, grant permission and enable it in the settings. So you never miss out on building your daily vocabulary.")
                            .setPositiveButton("Open settings", (dialog, which) -> {
                                Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                                        .setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(settingsIntent);
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                } else {
                    // Both calls use the same PendingIntent; setAlarmClock also registers it as a
                    // user-visible alarm clock.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
            } else {
                // Below API 23 there is no idle mode, so a plain exact alarm is enough.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }
}
