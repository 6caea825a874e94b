/*
 * Shows DbModel records in row_record rows, each with its source and target language and text, and
 * narrows them with a text search. Every filter call rebuilds the caller's list from a snapshot
 * taken at construction. Records added to the caller's list after that are dropped at the next
 * filter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrorio.translatoroff.R;
import com.melrorio.translatoroff.model.DbModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of saved translations. filter narrows the caller's own list in place, so the caller's
 * records.get(position) is the tapped record.
 */
public class RecordsAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DbModel> records;
    /**
     * Copied once in the constructor and never changed afterwards.
     */
    private final ArrayList<DbModel> allRecords;

    public RecordsAdapter(Context context, ArrayList<DbModel> records) {
        this.context = context;
        this.records = records;
        this.allRecords = new ArrayList<>(records);
    }

    /**
     * Keeps the records whose source or translated text contains the lowercased query.
     */
    public void filter(String query) {
        // The list is emptied and refilled from the snapshot, so "" keeps every record with at
        // least one non-null text. A record whose two texts are both null is dropped even then.
        records.clear();
        for (DbModel record : allRecords) {
            // The query is compared as given against lowercased text. A query with capitals, such
            // as "Book", finds no match.
            if (contains(record.getSrcText(), query) || contains(record.getTarText(), query)) {
                records.add(record);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean contains(String text, String query) {
        // Null text counts as no match and does not throw.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's own id is used, so a record keeps the same id whatever position filtering
        // gives it.
        return records.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_record, parent, false);
        }
        DbModel record = records.get(position);
        ((TextView) convertView.findViewById(R.id.recordSrcLang)).setText(record.getSrcLang());
        ((TextView) convertView.findViewById(R.id.recordSrcText)).setText(record.getSrcText());
        ((TextView) convertView.findViewById(R.id.recordTarLang)).setText(record.getTarLang());
        ((TextView) convertView.findViewById(R.id.recordTarText)).setText(record.getTarText());
        return convertView;
    }
}
