package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melrorio.urdtourddict.model.Word_u2u;
import com.melrorio.urdulgovdict.model.DictModel;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The Urdu to Urdu dictionary (table "words", shipped as an asset) and the user's history and
 * favourites (table "user_words", keyed by the word's id) in one database. A word's meaning,
 * equi_word, starts with a tag: 'i' then HTML, or 'm' then a JSON array of meanings.
 */
public class WordDatabase extends SQLiteAssetHelper {

    /** Rows per page of searchWords and searchWordsPaged. */
    private static final int PAGE_SIZE = 40;

    private SQLiteDatabase database;

    public WordDatabase(Context context) {
        super(context, "u2u_dict.db", null, 1);
    }

    public void openDatabase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    /**
     * Words starting with query, ids above afterId, in id order, one page at most.
     */
    public ArrayList<Word_u2u> searchWords(String query, int afterId) {
        return queryWords("SELECT id, word, equi_word FROM words WHERE word LIKE ? || '%' AND id > ?"
                + " ORDER BY id LIMIT " + PAGE_SIZE, new String[]{query, String.valueOf(afterId)});
    }

    /**
     * Words holding query anywhere but not at the start (so no row of searchWords comes again),
     * ids above afterId, in id order, one page at most.
     */
    public ArrayList<Word_u2u> searchWordsPaged(String query, int afterId) {
        return queryWords("SELECT id, word, equi_word FROM words WHERE word LIKE '%' || ? || '%'"
                        + " AND word NOT LIKE ? || '%' AND id > ? ORDER BY id LIMIT " + PAGE_SIZE,
                new String[]{query, query, String.valueOf(afterId)});
    }

    /** null when the dictionary is empty. */
    public Word_u2u getRandomWord() {
        ArrayList<Word_u2u> list = queryWords("SELECT id, word, equi_word FROM words ORDER BY RANDOM() LIMIT 1", null);
        return list.isEmpty() ? null : list.get(0);
    }

    public Word_u2u getWordOfTheDay() {
        return getRandomWord();
    }

    /** null when no word has this id. */
    public Word_u2u getWord(int id) {
        ArrayList<Word_u2u> list = queryWords("SELECT id, word, equi_word FROM words WHERE id = ?",
                new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The word's subtitle, "" when it has none. */
    public String getSubtitle(int id) {
        String subtitle = queryText("SELECT subtitle FROM words WHERE id = ?", id);
        return subtitle == null ? "" : subtitle;
    }

    /** The word's detail entry; an empty object when it has none or it does not parse. */
    public JSONObject getWordJson(int id) {
        String detail = queryText("SELECT detail FROM words WHERE id = ?", id);
        try {
            return new JSONObject(detail == null ? "{}" : detail);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---------------------------------------------------------------- history and favourites

    /** Marks the word as seen: it becomes the newest history entry, its favourite flag stays. */
    public void saveWordInfo(int id, String word, String info) {
        ContentValues cv = new ContentValues();
        cv.put("word", word);
        cv.put("description", info);
        cv.put("history", 1);
        saveUserWord(id, cv);
    }

    /** Sets the word's favourite flag (0 or 1); its history flag stays. */
    public void updateFavourite(String id, String word, String description, int favourite) {
        ContentValues cv = new ContentValues();
        cv.put("word", word);
        cv.put("description", description);
        cv.put("favourite", favourite);
        saveUserWord(Integer.parseInt(id), cv);
    }

    private void saveUserWord(int id, ContentValues cv) {
        openDatabase();
        cv.put("updated", nextUpdateMark());
        if (database.update("user_words", cv, "id = ?", new String[]{String.valueOf(id)}) == 0) {
            cv.put("id", id);
            database.insert("user_words", null, cv);
        }
    }

    private long nextUpdateMark() {
        Cursor cursor = database.rawQuery("SELECT IFNULL(MAX(updated), 0) + 1 FROM user_words", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored history/favourite row of this word id. A word with no row gives a model with that
     * id, empty texts and both flags 0.
     */
    public DictModel getDictModel(String id) {
        ArrayList<DictModel> list = queryUserWords("id = ?", new String[]{id});
        if (!list.isEmpty()) return list.get(0);
        DictModel model = new DictModel();
        model.setId(Integer.parseInt(id));
        model.setWord("");
        model.setDescription("");
        return model;
    }

    /** Newest first. */
    public ArrayList<DictModel> getHistory() {
        return queryUserWords("history = 1", null);
    }

    /** Newest first. */
    public ArrayList<DictModel> getFavourites() {
        return queryUserWords("favourite = 1", null);
    }

    /**
     * A history row that is not a favourite is deleted; a favourite only loses its history flag.
     * True if a row changed.
     */
    public boolean deleteHistoryWord(String word) {
        openDatabase();
        try {
            if (database.delete("user_words", "word = ? AND history = 1 AND favourite = 0", new String[]{word}) > 0)
                return true;
            ContentValues cv = new ContentValues();
            cv.put("history", 0);
            return database.update("user_words", cv, "word = ? AND history = 1", new String[]{word}) > 0;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Deletes history rows that are not favourites, then clears the flag on the rest. */
    public boolean clearHistory() {
        openDatabase();
        try {
            database.delete("user_words", "history = 1 AND favourite = 0", null);
            ContentValues cv = new ContentValues();
            cv.put("history", 0);
            database.update("user_words", cv, "history = 1", null);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- detail sections

    /** Notes (detail key "9"), one per line. */
    public String formatNotes(String raw) {
        return joinItems(raw, "<br>");
    }

    /** Compound words (detail key "10"). */
    public String formatCompounds(String raw) {
        return joinItems(raw, "، ");
    }

    /** Antonyms (detail key "11"). */
    public String formatAntonyms(String raw) {
        return joinItems(raw, "، ");
    }

    /** Everyday phrases (detail key "7"), one per line. */
    public String formatPhrases(String raw) {
        return joinItems(raw, "<br>");
    }

    /** English equivalents (detail key "8"). */
    public String formatEnglishWords(String raw) {
        return joinItems(raw, ", ");
    }

    /**
     * A JSON array's items joined with separator, or the raw text itself; '|' stands for '"'.
     * "" for null or empty input.
     */
    private String joinItems(String raw, String separator) {
        if (raw == null || raw.trim().isEmpty()) return "";
        String text = raw;
        try {
            JSONArray items = new JSONArray(raw);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                if (sb.length() > 0) sb.append(separator);
                sb.append(items.getString(i));
            }
            text = sb.toString();
        } catch (JSONException ignored) {
        }
        return text.replace("|", "\"");
    }

    // ---------------------------------------------------------------- queries

    private ArrayList<Word_u2u> queryWords(String sql, String[] args) {
        openDatabase();
        ArrayList<Word_u2u> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(new Word_u2u(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private String queryText(String sql, int id) {
        openDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private ArrayList<DictModel> queryUserWords(String selection, String[] args) {
        openDatabase();
        ArrayList<DictModel> list = new ArrayList<>();
        Cursor cursor = database.query("user_words",
                new String[]{"id", "word", "description", "favourite", "history"},
                selection, args, null, null, "updated DESC");
        try {
            while (cursor.moveToNext()) {
                DictModel model = new DictModel();
                model.setId(cursor.getInt(0));
                model.setWord(cursor.getString(1));
                model.setDescription(cursor.getString(2));
                model.setFavourite(cursor.getInt(3));
                model.setHistory(cursor.getInt(4));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
