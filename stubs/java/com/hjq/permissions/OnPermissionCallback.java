package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the XXPermissions result callback (the library is not served): the two results
 * the app handles.
 */
public interface OnPermissionCallback {
    /** all is true when every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when the system will not ask again, so only the settings page can grant. */
    void onDenied(List<String> permissions, boolean never);
}
