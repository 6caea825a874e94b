/*
 * Finds up to eight word suggestions by prefix in one of three tables of a database that
 * SQLiteAssetHelper provides from the app's assets. findWords runs queryWords and wraps column 1
 * of each row in a DataModelWord, passing an empty first argument. The connection is opened lazily
 * and shared through the database field.
 */
package app.dictionary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.melrorio.enbgovdict.model.DataModelWord;

import java.util.ArrayList;

public class WordSearchDatabase extends SQLiteAssetHelper {

    private SQLiteDatabase database;

    public WordSearchDatabase(Context context) {
        super(context, "urno_dict.db", null, 1);
    }

    public void openDatabase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    public ArrayList findWords(String word, int dictionary) {
        ArrayList<DataModelWord> models = new ArrayList<>();
        Cursor cursor = queryWords(word, dictionary);
        // An empty cursor yields an empty list; the cursor is closed in both cases.
        if (!(cursor.getCount() == 0)) {
            if (cursor.moveToFirst()) {
                do {
                    models.add(new DataModelWord("", cursor.getString(1)));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return models;
    }

    private String escapeQuotes(String text) {
        return (text != null) ? text.replaceAll("'", "''") : null;
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    private Cursor queryWords(String word, int dictType) {
        openDatabase();
        String selection = "word LIKE ?";
        String dictionaryType = "eng";
        // 1, 2 and 3 choose the eng, urdu and nafsiyat tables; any other number keeps the eng
        // default.
        switch (dictType) {
            case 1:
                dictionaryType = "eng";
                break;
            case 2:
                dictionaryType = "urdu";
                break;
            case 3:
                dictionaryType = "nafsiyat";
                break;
        }
        // The bound text plus % matches words that start with it, e.g. "cat" matches "cat" and
        // "catalog". Shorter words come first, and at most 8 rows are returned.
        return database.rawQuery("SELECT * FROM " + dictionaryType + " WHERE " + selection + " ORDER BY LENGTH(word) LIMIT 8", new String[]{word + "%"});
    }
}
