/*
 * Shows a list of Urdu-to-Urdu word entries in a RecyclerView using dict_entry_item rows. Each
 * holder applies the typeface given to the constructor. bindWord casts each element to Word_u2u,
 * sizes the text, and fills the word, its first token as headword, and the meaning taken from the
 * equivalent-word string. The text size starts from preferences and can be changed at run time
 * through setTextSize.
 */
package dictionary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.urdtourddict.model.Word_u2u;
import com.melrorio.util.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UrduWordAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final ArrayList words;
    private final Typeface typeface;

    private float textSize;

    public UrduWordAdapter(Context context, ArrayList urduWords, Typeface typeface) {
        this.inflater = LayoutInflater.from(context);
        this.words = urduWords;
        this.typeface = typeface;
        PreferenceStore myPrefs = new PreferenceStore(context);
        textSize = myPrefs.getFloat("url_textSize", context.getResources().getDimension(R.dimen.url_defaultFontSize));
    }

    /**
     * Stores the new pixel size and rebinds every row, because applyTextSizes only runs when a row
     * is bound.
     */
    public void setTextSize(float size) {
        textSize = size;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dict_entry_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Word is drawn at the size plus 6 px and meaning at the size minus 12 px, e.g. 30 gives 36
     * and 18.
     */
    private void applyTextSizes(UrduWordAdapter.ViewHolder holder){
        holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 6);
        holder.meaningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 12);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWord((ViewHolder) holder, position);
    }

    public void bindWord(ViewHolder holder, int position) {
        applyTextSizes(holder);
        Word_u2u u2uEntry = (Word_u2u) words.get(position);
        holder.wordView.setText(" " + u2uEntry.getWord() + "۔");
        holder.headwordView.setText(" " + u2uEntry.getWord().split(" ")[0]);

        String equi = u2uEntry.getEqui_word();
        String meaning;
        if (equi.isEmpty()) {
            holder.meaningView.setText("");
        } else {
            try {
                // Skips the first character, then takes element 0 of the JSON array; if parsing
                // fails the remaining text itself is the meaning, e.g. "#plain" shows "plain". Any
                // '|' then becomes a double quote.
                JSONArray jArray = new JSONArray(equi.substring(1));
                meaning = jArray.getString(0);
            } catch (JSONException je) {
                meaning = equi.substring(1);
            }
            holder.meaningView.setText(meaning.replace("|", "\""));
        }
    }


    //---------------------------ViewHolder------------------------------//
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final TextView headwordView;
        final TextView meaningView;

        ViewHolder(View v) {

            super(v);

            wordView = v.findViewById(R.id.DEI_head_txt);
            headwordView = v.findViewById(R.id.DEI_word_txt);

            meaningView = v.findViewById(R.id.DEI_meaning_txt);
            // One typeface instance is shared by all holders; only the word view also gets the
            // bold style.
            wordView.setTypeface(typeface, Typeface.BOLD);
            headwordView.setTypeface(typeface);
            meaningView.setTypeface(typeface);
        }
    }
}
