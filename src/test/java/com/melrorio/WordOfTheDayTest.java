/*
 * Tests the daily word notification: the first-run dialogs, the drawer switch and its time picker,
 * the alarm set on first start and after a reboot, and what the receiver posts when the alarm
 * fires. The tests share three pieces of state: the app's PreferenceStore and the shadowed
 * notification and alarm managers. Keys such as AppStartKey, hour and minute are written straight
 * into the store to put the app in a known state before it launches or receives a broadcast. Alarm
 * times are compared as text made by when(), as a day offset from today and a local clock time.
 */
package com.melrorio;

import static com.melrorio.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.melrorio.urdtourddict.WordDetail;
import com.melrorio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/** The daily word-of-the-day notification, from the drawer switch to the reboot. */
@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preferences the app uses, so values set here are what the activity
     * and receivers see.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settleSearch(controller.get());
        return controller.get();
    }

    private SwitchCompat dailySwitch(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The switch is the action view of the drawer's menu item, not a view in the layout.
        return (SwitchCompat) nav.getMenu().findItem(R.id.nav_daily_notification).getActionView();
    }

    /** "days from today hour:minute" of an alarm. */
    private static String when(ShadowAlarmManager.ScheduledAlarm alarm) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.triggerAtTime), ZoneId.systemDefault());
        // For example, an alarm tomorrow at 07:15 gives "1 7:15"; minutes are not zero-padded, so
        // 18:05 would read "18:5".
        return ChronoUnit.DAYS.between(LocalDate.now(), t.toLocalDate()) + " " + t.getHour() + ":" + t.getMinute();
    }

    @Test
    public void firstRunAsksAndAllowGetsThePermissionAndTheChannel() {
        // With notifications disabled, launching shows the chain of dialogs pressed below.
        shadowOf(notifications).setNotificationsEnabled(false);
        launch();
        press(latestAlert(), YES);
        assertTrue(message(latestAlert()).contains("'Word of the Day'"));
        press(latestAlert(), YES);
        // Granting the permission and then pausing and resuming lets the activity see the grant on
        // resume, when the channel "WOD_CID" and the checked switch are expected.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        assertNotNull(notifications.getNotificationChannel("WOD_CID"));
        assertTrue(dailySwitch(controller.get()).isChecked());
    }

    @Test
    public void skipTurnsTheSwitchOff() {
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity main = launch();
        press(latestAlert(), YES);
        // NO on the second dialog is the skip: the switch and preference end up off and no channel
        // is created.
        press(latestAlert(), NO);
        assertFalse(dailySwitch(main).isChecked());
        assertFalse(prefs.isNotificationOn());
        assertNull(notifications.getNotificationChannel("WOD_CID"));
    }

    @Test
    public void switchOnPicksTheTimeAndSchedulesItSwitchOffToasts() {
        // Set as in the other tests that reach the drawer without answering first-run dialogs.
        prefs.putBoolean("AppStartKey", false);
        prefs.setNotificationOn(false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launch();
        dailySwitch(main).performClick();
        // Runs the posted toast and the time picker before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notification Enable", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isNotificationOn() && dailySwitch(main).isChecked());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The chosen 7:45 is expected in the "hour" and "minute" preferences and as an alarm today
        // at 7:45.
        picker.updateTime(7, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals(7, prefs.getInt("hour", 0));
        assertEquals(45, prefs.getInt("minute", 0));
        assertEquals("0 7:45", when(alarms.peekNextScheduledAlarm()));

        // A second click turns the switch off, with its own toast and preference change.
        dailySwitch(main).performClick();
        assertEquals("Notification Disable", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isNotificationOn());
    }

    @Test
    public void firstStartSchedulesTheHalfPastSixAlarmOnlyOnce() {
        prefs.putBoolean("AppStartKey", false);
        launch();
        // The first start is expected to schedule exactly one alarm, at 18:30 today.
        assertEquals("0 18:30", when(alarms.peekNextScheduledAlarm()));
        // getNextScheduledAlarm removes the alarm, so the null peek afterwards shows that only one
        // was scheduled.
        assertTrue(alarms.getNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() == null);
        launch();
        // A second launch in the same test schedules nothing more.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmPostsTheWordThatOpensItsDetailAndSchedulesTomorrow() {
        prefs.putInt("hour", 7);
        prefs.putInt("minute", 15);
        // The boot broadcast reschedules the alarm from the stored hour and minute, 7:15.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("0 7:15", when(alarm));

        // fireAlarm delivers the alarm's pending intent; idling runs the receiver that posts the
        // notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The word notification is posted under id 100 on channel "WordOfTheDay".
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("WordOfTheDay", shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WordDetail.class.getName(), tap.getComponent().getClassName());
        // The text joins "Word of the Day: " with the word that the tap intent carries in
        // Word_u2u, so the notification and the detail screen show the same word.
        assertEquals("Word of the Day: " + tap.getStringExtra("Word_u2u"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each delivery adds one to the count read with argument 0.
        assertEquals(1, prefs.getNotificationCount(0));
        // The next alarm is the same time tomorrow, so the chain carries on.
        assertEquals("1 7:15", when(alarms.peekNextScheduledAlarm()));
    }

    @Test
    public void alarmWithTheSwitchOffPostsNothingAndEndsTheChain() {
        prefs.setNotificationOn(false);
        // Sends the receiver's broadcast explicitly, as the alarm would.
        app.sendBroadcast(new Intent(app, com.melrorio.dictrecivers.NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        // The count still goes up even though nothing is posted.
        assertEquals(1, prefs.getNotificationCount(0));
        // No next alarm is set, so the daily chain stops here.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
