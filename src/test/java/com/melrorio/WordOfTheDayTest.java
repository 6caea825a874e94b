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
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.melrorio.urdtourddict.WordDetail;
import com.melrorio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Issue 5: the daily word-of-the-day notification, from the drawer switch to the reboot. */
@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final PreferenceStore prefs = new PreferenceStore(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settleSearch(controller.get());
        return controller.get();
    }

    private SwitchCompat dailySwitch(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return (SwitchCompat) nav.getMenu().findItem(R.id.nav_daily_notification).getActionView();
    }

    private static int[] dayHourMinute(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.DAY_OF_YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void firstRunAsksAndAllowRequestsThePermissionAndCreatesTheChannel() {
        shadowOf(notifications).setNotificationsEnabled(false);
        launch();
        press(latestAlert(), YES);
        assertTrue(message(latestAlert()).contains("'Word of the Day'"));
        press(latestAlert(), YES);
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
        press(latestAlert(), NO);
        assertFalse(dailySwitch(main).isChecked());
        assertFalse(prefs.isNotificationOn());
        assertNull(notifications.getNotificationChannel("WOD_CID"));
    }

    @Test
    public void switchOnPicksTheTimeAndSchedulesItSwitchOffToasts() {
        prefs.putBoolean("AppStartKey", false);
        prefs.setNotificationOn(false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launch();
        dailySwitch(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notification Enable", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isNotificationOn() && dailySwitch(main).isChecked());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        press(picker, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals(7, prefs.getInt("hour", 0));
        assertEquals(45, prefs.getInt("minute", 0));
        assertArrayEquals(new int[]{today(), 7, 45}, dayHourMinute(alarms.peekNextScheduledAlarm().triggerAtTime));

        dailySwitch(main).performClick();
        assertEquals("Notification Disable", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isNotificationOn());
    }

    @Test
    public void firstStartSchedulesTheHalfPastSixAlarmOnlyOnce() {
        prefs.putBoolean("AppStartKey", false);
        launch();
        assertArrayEquals(new int[]{today(), 18, 30}, dayHourMinute(alarms.peekNextScheduledAlarm().triggerAtTime));
        assertTrue(alarms.getNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() == null);
        launch();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmPostsTheWordOfTheDayThatOpensItsDetailAndSchedulesTomorrow() {
        prefs.putInt("hour", 7);
        prefs.putInt("minute", 15);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertArrayEquals(new int[]{today(), 7, 15}, dayHourMinute(alarm.triggerAtTime));

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("WordOfTheDay", shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WordDetail.class.getName(), tap.getComponent().getClassName());
        assertEquals("Word of the Day: " + tap.getStringExtra("Word_u2u"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, prefs.getNotificationCount(0));
        assertArrayEquals(new int[]{today() + 1, 7, 15}, dayHourMinute(alarms.peekNextScheduledAlarm().triggerAtTime));
    }

    @Test
    public void alarmWithTheSwitchOffPostsNothingAndEndsTheChain() {
        prefs.setNotificationOn(false);
        app.sendBroadcast(new Intent(app, com.melrorio.dictrecivers.NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, prefs.getNotificationCount(0));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
