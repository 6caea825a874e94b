package initializer;

import android.content.Context;

import database.WordDatabase;

/**
 * Prepares the dictionary database before the dictionary screen opens: the first open copies it
 * from the assets, so the screen later finds it ready.
 */
public class ActivityInitializer {

    private final Context context;

    public ActivityInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initialize() {
        WordDatabase database = new WordDatabase(context);
        database.openDatabase();
        database.close();
    }
}
