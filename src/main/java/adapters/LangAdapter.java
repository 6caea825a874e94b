package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrorio.translatoroff.R;
import com.melrorio.translatoroff.model.LangUtils;
import com.melrorio.translatoroff.model.TranslatorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of translation languages: the name, and a mark when its model is on the device
 * (downloaded 1). filter narrows the caller's own list in place, so the caller's
 * list.get(position) always names the row that was tapped. The rows need nothing from the model:
 * each entry carries its state.
 */
public class LangAdapter extends BaseAdapter {
    private final Context context;
    private final List<LangUtils> langs;
    private final List<LangUtils> allLangs;

    public LangAdapter(Context context, List<LangUtils> langs, TranslatorModel model) {
        this.context = context;
        this.langs = langs;
        this.allLangs = new ArrayList<>(langs);
    }

    /**
     * Keeps the languages whose name contains the lowercased query; "" restores all of them.
     */
    public void filter(String query) {
        langs.clear();
        for (LangUtils lang : allLangs) {
            if (query.isEmpty() || lang.getLang().toLowerCase(Locale.getDefault()).contains(query)) {
                langs.add(lang);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return langs.size();
    }

    @Override
    public Object getItem(int position) {
        return langs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_lang, parent, false);
        }
        LangUtils lang = langs.get(position);
        ((TextView) convertView.findViewById(R.id.langName)).setText(lang.getLang());
        convertView.findViewById(R.id.langOffline).setVisibility(lang.getDownloaded() == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
