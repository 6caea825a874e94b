package com.melrorio.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks the time of the daily word-of-the-day notification. It opens at the stored time (18:30
 * until one is chosen); the chosen hour and minute are stored as "hour" and "minute", which the
 * receivers read, and the daily alarm is scheduled for that time today.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceStore storage = new PreferenceStore(requireContext());
        return new TimePickerDialog(requireContext(), this, storage.getInt("hour", 18),
                storage.getInt("minute", 30), DateFormat.is24HourFormat(requireContext()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        PreferenceStore storage = new PreferenceStore(requireContext());
        storage.putInt("hour", hourOfDay);
        storage.putInt("minute", minute);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        AppUtils.scheduleDailyAlarm(requireContext(), calendar);
    }
}
