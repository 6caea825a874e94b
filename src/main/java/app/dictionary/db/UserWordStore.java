/*
 * Keeps a per-dictionary record of looked-up words in the "searched" table of a database that
 * SQLiteAssetHelper provides from the app's assets. Each row carries a history flag and a
 * favourite flag. Saving inserts a row unless some row already has the same description; in that
 * case the row matching w_id and dictionary is updated instead. Removing or clearing history
 * deletes rows that are not favourites and only lowers the history flag on favourites, so a row
 * survives while either flag is set. Each read or write method opens the shared connection through
 * ensureOpen, so callers need no separate open step.
 */
package app.dictionary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.melrorio.urdulgovdict.model.DictModel;

import java.util.ArrayList;

public class UserWordStore extends SQLiteAssetHelper {

    /**
     * Shared connection for every query; null until the first ensureOpen, and replaced by
     * ensureOpen after close.
     */
    private SQLiteDatabase database;

    public UserWordStore(Context context) {
        super(context, "store_dict.db", null, 1);
    }

    /**
     * Opens a new connection when the field is null or a previous close left it closed, so the
     * store keeps working after close.
     */
    public void ensureOpen() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    /**
     * Doubles single quotes so text can sit inside a quoted SQL literal, e.g. it's becomes it''s;
     * null stays null.
     */
    private String escapeQuotes(String text) {
        return text != null ? text.replaceAll("'", "''") : null;
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * History is set to 1 and favourite is left out of the values, so an update keeps the row's
     * favourite flag. The existence check looks at the description in any dictionary, while the
     * update matches only this w_id and dictionary; if they differ, no row changes and nothing is
     * inserted.
     */
    public void saveToHistory(int w_id, String word, String pos, String description, String dictionary) {
        ContentValues cv = new ContentValues();
        cv.put("w_id", w_id);
        cv.put("words", word);
        cv.put("pref", pos);
        cv.put("description", description);
        cv.put("history", 1);
        cv.put("dictionary", dictionary);
        ensureOpen();
        if (!existsDescription(description)) {
            database.insert("searched", null, cv);
        } else {
            database.update("searched", cv, "w_id =" + "'" + w_id + "'" + " and dictionary = ?", new String[]{dictionary});
        }
    }

    /**
     * Like saveToHistory, the update matches w_id and dictionary, so rows of another dictionary
     * with the same w_id stay as they are.
     */
    public void saveFavourite(int wid, String word, String description, String pref, int favourite, String dictionary) {
        ContentValues cv = new ContentValues();
        cv.put("w_id", wid);
        cv.put("words", word);
        cv.put("pref", pref);
        cv.put("description", description);
        // History is left out here, so an update does not change the row's history flag.
        cv.put("favourite", favourite);
        cv.put("dictionary", dictionary);
        ensureOpen();
        if (!existsDescription(description)) {
            database.insert("searched", null, cv);
        } else {
            database.update("searched", cv, "w_id ='" + wid + "'" + " COLLATE NOCASE and dictionary = ?", new String[]{dictionary});
        }

    }

    /**
     * First deletes the word's non-favourite rows in this dictionary. If none were deleted, it
     * clears the history flag on its history rows, leaving favourites in place. Returns true when
     * either step touched a row, and false when neither did or SQLite threw.
     */
    public boolean removeWord(String word, String dictionary) {
        ensureOpen();
        int deletionResult;
        boolean wasDeleted = false;
        try {
            deletionResult = database.delete("searched", "words= ? and favourite= ? and dictionary= ?",
                    new String[]{word, "0", dictionary});
            if (deletionResult > 0) {
                wasDeleted = true;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("history", 0);
                int updateResult = database.update("searched", cv, "words= ? and history= ? and dictionary= ?",
                        new String[]{word, "1", dictionary});
                if (updateResult > 0) {
                    wasDeleted = true;
                }
            }
        } catch (SQLException e) {
            wasDeleted = false;
        }
        return wasDeleted;
    }

    /**
     * Returns true whenever no SQLException is thrown, even when no row matched.
     */
    public boolean clearHistory(String dictionary) {
        try {
            // remove any word that is marked not favourite and deselect as history
            ensureOpen();
            database.delete("searched", "history= ? and favourite= ? and dictionary= ?",
                    new String[]{"1", "0", dictionary});

            //  update any word that was previously saved as history and favourite but user removes as history only.
            ContentValues cv = new ContentValues();
            cv.put("history", 0);
            // Must run after the delete: if it ran first, history would already be 0, the delete
            // would match nothing, and non-favourite rows would remain.
            database.update("searched", cv, "history= ? and dictionary= ?",
                    new String[]{"1", dictionary});
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Reads queryHistory's cursor by position, so indexes 0 to 6 must follow its columns array
     * (_id, w_id, words, description, pref, favourite, history); column 7 is not read. Words are
     * lowercased before they are stored in the model.
     */
    public ArrayList loadHistory(String dictionary) {
        ArrayList<DictModel> list = new ArrayList<>();
        Cursor cursor = queryHistory(dictionary);
        // An empty cursor is closed and yields an empty list; otherwise rows keep the cursor's
        // order, newest _id first.
        if (cursor.getCount() == 0) {
            cursor.close();
            return list;
        } else {
            if (cursor.moveToFirst()) {
                do {
                    DictModel model = new DictModel();
                    model.setId(cursor.getInt(0));
                    model.setWid(cursor.getInt(1));
                    model.setWord(cursor.getString(2).toLowerCase());
                    model.setDescription(cursor.getString(3));
                    model.setPos(cursor.getString(4));
                    model.setFavourite(cursor.getInt(5));
                    model.setHistory(cursor.getInt(6));
                    list.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }
    }

    /**
     * Same column mapping as loadHistory, but the rows come from queryFavourites without grouping,
     * so a word held by several favourite rows appears once per row.
     */
    public ArrayList loadFavourites(String dictionary) {
        ArrayList<DictModel> list = new ArrayList<>();
        Cursor cursor = queryFavourites(dictionary);
        if (cursor.getCount() == 0) {
            cursor.close();
            return list;
        } else {
            if (cursor.moveToFirst()) {
                do {
                    DictModel model = new DictModel();
                    model.setId(cursor.getInt(0));
                    model.setWid(cursor.getInt(1));
                    model.setWord(cursor.getString(2).toLowerCase());
                    model.setDescription(cursor.getString(3));
                    model.setPos(cursor.getString(4));
                    model.setFavourite(cursor.getInt(5));
                    model.setHistory(cursor.getInt(6));
                    list.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }
    }

    /**
     * Returns true when at least one row in any dictionary has exactly this description;
     * escapeQuotes keeps a quote in the text from ending the literal early.
     */
    private boolean existsDescription(String description) {
        String selection = "description=" + "'" + escapeQuotes(description) + "'";
        ensureOpen();
        Cursor cursor = database.query(true, "searched", new String[]{"description"},
                selection, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Changes only the favourite flag of the row whose _id is given (the value loaded into setId)
     * within this dictionary; history stays as it is.
     */
    public void updateFavourite(int id, int isFav, String dictionary) {
        ContentValues cv = new ContentValues();
        cv.put("favourite", isFav);
        ensureOpen();
        database.update("searched", cv, "_id =" + "'" + id + "' and dictionary = ?", new String[]{dictionary});
    }

    /**
     * Groups by words so each word of this dictionary's history is listed once, newest _id first;
     * with GROUP BY, SQLite takes the other columns from one row of each group.
     */
    private Cursor queryHistory(String dictType) {
        ensureOpen();
        String histSelection = "history = '1' and dictionary = ?";
        String[] columns = new String[]{"_id", "w_id", "words", "description", "pref", "favourite", "history", "dictionary"};
        String groupBy = "words";
        String orderBy = "_id  DESC";
        return database.query(true, "searched", columns,
                histSelection, new String[]{dictType}, groupBy, null, orderBy, null);
    }

    /**
     * Unlike queryHistory, there is no grouping, so every favourite row is returned.
     */
    private Cursor queryFavourites(String dictType) {
        String favSelection = "favourite = '1' and dictionary = ?";
        ensureOpen();
        String[] columns = new String[]{"_id", "w_id", "words", "description", "pref", "favourite", "history", "dictionary"};
        String orderBy = "_id  DESC";
        return database.query(true, "searched", columns,
                favSelection, new String[]{dictType}, null, null, orderBy, null);
    }
}
