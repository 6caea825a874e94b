/*
 * Keeps the offline translator's saved translations: the constructor only builds an open helper,
 * and open() fetches the writable database that insert, getRecords and deleteRecord use. Those
 * three need open() to have run first, since db stays null until then.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrorio.translatoroff.model.DbModel;

import java.util.ArrayList;

/**
 * Saved translations of the offline translator (table "records" in records.db). open may be
 * called again while open or after close.
 */
public class RecordsDb {
    private static final String TABLE = "records";
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public RecordsDb(Context context) {
        // Version 1: onCreate below runs only when records.db does not exist yet.
        helper = new SQLiteOpenHelper(context, "records.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids only grow, so ordering by _id DESC in getRecords puts the
                // latest insert first.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, srcLang TEXT, tarLang TEXT, srcText TEXT, tarText TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public RecordsDb open() {
        // The first call creates the file and runs onCreate; later calls reuse the helper's cached
        // database.
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns the new row's id, or -1 on failure.
     */
    public long insert(String srcLang, String tarLang, String srcText, String tarText) {
        ContentValues values = new ContentValues();
        values.put("srcLang", srcLang);
        values.put("tarLang", tarLang);
        values.put("srcText", srcText);
        values.put("tarText", tarText);
        return db.insert(TABLE, null, values);
    }

    /**
     * All records, newest first.
     */
    public ArrayList<DbModel> getRecords() {
        ArrayList<DbModel> records = new ArrayList<>();
        // The getInt and getString indexes 0 to 4 follow this projection's order, so the two must
        // change together.
        Cursor c = db.query(TABLE, new String[]{"_id", "srcLang", "tarLang", "srcText", "tarText"}, null, null, null, null, "_id DESC");
        while (c.moveToNext()) {
            DbModel record = new DbModel();
            record.setId(c.getInt(0));
            record.setSrcLang(c.getString(1));
            record.setTarLang(c.getString(2));
            record.setSrcText(c.getString(3));
            record.setTarText(c.getString(4));
            records.add(record);
        }
        c.close();
        return records;
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteRecord(String id) {
        // The id is bound as text to the ?; for example, "7" deletes row 7 and returns 1, and an
        // unknown id returns 0.
        return db.delete(TABLE, "_id = ?", new String[]{id});
    }
}
