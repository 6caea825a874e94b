package logger;

import android.content.Context;
import android.util.Log;

/**
 * Logs that a screen's start-up work is running. Only the constructor is used.
 */
public class ActivityLogger {

    public ActivityLogger(Context context) {
        Log.i("ActivityLogger", context.getClass().getSimpleName() + " start-up work running");
    }
}
