/*
 * Shows a list of dictionary entries in a RecyclerView, one dict_entry_item row per DictModel.
 * onCreateViewHolder inflates a row whose ViewHolder sets the Urdu typeface once, and
 * onBindViewHolder hands each row to bindDictEntry, which sizes the text and fills the word,
 * headword and meaning. The text size is read once from preferences. Every element of the list
 * must be a DictModel, since binding casts it.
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

import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DictModelAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final ArrayList items;
    private final Context context;

    /**
     * Pixel size read once in the constructor; nothing here changes it, so refresh() rebinds rows
     * at the same size.
     */
    private float textSize;

    public DictModelAdapter(Context context, ArrayList items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        PreferenceStore myPrefs = new PreferenceStore(context);
        textSize = myPrefs.getFloat("url_textSize", context.getResources().getDimension(R.dimen.url_defaultFontSize));
    }

    /**
     * Word text is 6 px larger and meaning 12 px smaller than the stored size, e.g. 40 gives 46
     * and 28; the headword keeps its layout size.
     */
    private void applyTextSizes(DictModelAdapter.ViewHolder holder){
        holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 6);
        holder.meaningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 12);
    }

    public void bindDictEntry(DictModelAdapter.ViewHolder holder, int position) {
        applyTextSizes(holder);
        String meaning;
        DictModel dictModel = (DictModel) items.get(position);
        holder.wordView.setText(" " + dictModel.getWord() + "۔");
        // Headword is the text before the first space, e.g. "ab cd" gives "ab".
        holder.headwordView.setText(" " + dictModel.getWord().split(" ")[0]);
        String equi = dictModel.getDescription();
        if (equi.isEmpty()) {
            holder.meaningView.setText("");
        } else {
            try {
                // The first character of the description is dropped and the rest is read as a JSON
                // array whose element 0 is the meaning; text that is not an array is shown as it
                // stands, so a one-character description yields an empty meaning through the
                // exception path.
                JSONArray jArray = new JSONArray(equi.substring(1));
                meaning = jArray.getString(0);
            } catch (JSONException je) {
                meaning = equi.substring(1);
            }
            holder.meaningView.setText(meaning.replace("|", "\""));
        }
    }

    @Override
    public DictModelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dict_entry_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDictEntry((ViewHolder) holder, position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    //---------------------------ViewHolder------------------------------//
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final TextView headwordView;
        final TextView meaningView;
        final Typeface typeface;

        ViewHolder(View v) {

            super(v);

            wordView = v.findViewById(R.id.DEI_head_txt);
            headwordView = v.findViewById(R.id.DEI_word_txt);

            meaningView = v.findViewById(R.id.DEI_meaning_txt);
            // The font is loaded for every new holder; the holder is an inner class so it can
            // reach the adapter's context.
            typeface = AppUtils.loadUrduFont(context);
            wordView.setTypeface(typeface, Typeface.BOLD);
            headwordView.setTypeface(typeface);
            meaningView.setTypeface(typeface);
        }


    }
}
