/*
 * Asks the user to rate the app and keeps two values in the "urdu_prefs" preference file: whether
 * the user said they rated it, and a count of words seen. buildRatingDialog builds the prompt and
 * shows it at once. Its three buttons open the store listing, start a feedback email, or record
 * the rated flag.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.melrorio.urdulgovdict.R;
import com.melrorio.util.AppUtils;

public class RatingDialog {

    private final Context context;
    private final SharedPreferences prefs;

    public RatingDialog(Context context) {
        this.context = context;
        // Taken from the application context, so every instance reads and writes the same
        // preference file.
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("urdu_prefs", Context.MODE_PRIVATE);
    }

    private void markRated() {
        prefs.edit().putBoolean("isRated", true).apply();
    }

    /**
     * Returns the dialog after show() has already displayed it.
     */
    public AlertDialog buildRatingDialog() {
        return new AlertDialog.Builder(context)
                .setMessage(AppUtils.fromHtmlText("<font color=\"red\"><big>&#10084; Love Urdu Dictionary? &#10084;</big></font><br><br>Show your love for Urdu Dictionary <br> by giving us five Stars <big><big>&#9733;&#9733;&#9733;&#9733;&#9733;</big></big>.<br><br>Thank You"))
                .setPositiveButton(AppUtils.fromHtmlText("<strong>Love Lughat Dictionary</strong>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app, picked by its package name, through a
                        // view intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Report US", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String emailName = "support@dictionary.example";
                        // Splitting on spaces turns the single address into a one-element
                        // recipient array.
                        String[] emailNames = emailName.split(" ");
                        String subject = "Feedback about " + context.getResources().getString(R.string.app_name) + " Pro";
                        AppUtils.sendEmail(context, emailNames, subject);
                    }
                })
                .setNeutralButton("Rated", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button sets the flag. Opening the store or sending feedback
                        // leaves isRated false.
                        markRated();
                    }
                })
                .show();
    }

    public boolean isRated() {
        return prefs.getBoolean("isRated", false);
    }

    public int getWordSeen() {
        return prefs.getInt("word_seen", 0);
    }

    public void incrementWordSeen() {
        // The count starts from 0 when unset, so the first call stores 1.
        int wordSeen = prefs.getInt("word_seen", 0) + 1;
        prefs.edit().putInt("word_seen", wordSeen).apply();
    }
}
