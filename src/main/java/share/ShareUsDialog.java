package share;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.melrorio.util.AppUtils;

/**
 * Asks the user to share the app; "Share" opens the same share chooser, with the same text, as
 * the drawer's share item.
 */
public class ShareUsDialog {

    private static final String SHARE_TEXT = "A Huge Urdu to Urdu Lughat/Dictionary, and translator. Download it from Play Store https://app.example/download";

    private final AlertDialog dialog;

    public ShareUsDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Share us")
                .setMessage("Enjoying the dictionary? Share it with your friends.")
                .setPositiveButton("Share", (d, which) -> AppUtils.shareText(activity, "Urdu Lughat", SHARE_TEXT))
                .setNegativeButton("Later", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
