/*
 * Shows a list of English words in a RecyclerView, one text row per item. The adapter keeps the
 * caller's list by reference. After the caller changes that list, it calls refresh to redraw every
 * row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.R;
import com.melrorio.enbgovdict.model.DataModelWord;
import com.melrorio.util.AppUtils;

import java.util.ArrayList;

public class EnglishWordAdapter extends RecyclerView.Adapter<EnglishWordAdapter.EnglishWordViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Raw list: each element is cast to DataModelWord when bound, so an element of any other type
     * throws ClassCastException.
     */
    private final ArrayList words;

    public EnglishWordAdapter(Context context, ArrayList words) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.words = words;
    }

    public class EnglishWordViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;

        EnglishWordViewHolder(View view) {
            super(view);
            wordView = view.findViewById(R.id.tvEnglishWord);
            // The font is set once, when a holder is created, so recycled rows keep it and binding
            // only changes the text.
            wordView.setTypeface(AppUtils.getRobotFontFallback(context));
        }
    }

    @NonNull
    @Override
    public EnglishWordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.english_word_row, parent, false);
        return new EnglishWordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnglishWordViewHolder holder, int position) {
        DataModelWord model = (DataModelWord) words.get(position);
        holder.wordView.setText(model.getWord());
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
