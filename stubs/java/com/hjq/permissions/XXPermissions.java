package com.hjq.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XXPermissions runtime-permission library (not served), asking the framework.
 *
 * Design: request(cb) checks each permission with ContextCompat.checkSelfPermission. If all are
 * granted, cb.onGranted(all, true) runs at once. Otherwise, when the context is an Activity, the
 * missing ones are asked for with ActivityCompat.requestPermissions, and the answer is read back
 * from the framework the next time that activity resumes after a pause (the system prompt pauses
 * it; the activity's own onRequestPermissionsResult is not needed). Then the granted ones go to
 * onGranted(granted, false) if some are still missing, the missing ones to onDenied(missing,
 * never), where never means the system will not show its prompt again
 * (shouldShowRequestPermissionRationale is false for each). Without an Activity nothing can be
 * asked, so onDenied(missing, false) runs at once.
 * Under Robolectric a test grants with shadowOf(app).grantPermissions(..) and then pauses and
 * resumes the activity (or grants before the request, which then succeeds at once).
 */
public final class XXPermissions {
    private static final int REQUEST_CODE = 0x5850;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = denied(context, permissions);
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (!(context instanceof Activity)) {
            callback.onDenied(missing, false);
            return;
        }
        Activity activity = (Activity) context;
        List<String> asked = new ArrayList<>(permissions);
        activity.getApplication().registerActivityLifecycleCallbacks(new ResultWatcher(activity, asked, callback));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Opens this app's page in the system settings, where the user can grant by hand. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static List<String> denied(Context context, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** Waits for the asking activity to come back from the prompt, then reports once. */
    private static final class ResultWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final List<String> asked;
        private final OnPermissionCallback callback;
        private boolean paused;

        ResultWatcher(Activity activity, List<String> asked, OnPermissionCallback callback) {
            this.activity = activity;
            this.asked = asked;
            this.callback = callback;
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) paused = true;
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a != activity || !paused) return;
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            List<String> missing = denied(activity, asked);
            if (missing.isEmpty()) {
                callback.onGranted(new ArrayList<>(asked), true);
                return;
            }
            List<String> granted = new ArrayList<>(asked);
            granted.removeAll(missing);
            if (!granted.isEmpty()) {
                callback.onGranted(granted, false);
            }
            boolean never = true;
            for (String p : missing) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) never = false;
            }
            callback.onDenied(missing, never);
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
