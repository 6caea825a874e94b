package translation;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.translatorplus.model.TxpMatch;

import java.util.List;

/**
 * Adapter defining the list view items for translation matches, showing a segment and its translation.
 *
 * @see R.layout#txp_match_list_item
 */
public class TxpMatchAdapter extends BaseAdapter {

    private final List<TxpMatch> matches;
    private final LayoutInflater inflater;

    /**
     * metrics to set the width of parts of the cells
     */
    private final DisplayMetrics metrics;

    /**
     * Constructor, storing the given list.
     * Moreover, creates a LayoutInflater for inflating <code>txp_match_list_item</code> from <code>context</code>.
     *
     * @param source  the list to use as source for this adapter.
     * @param context the context used to obtain the layout inflater.
     * @param metrics metrics to set the width of the cells
     */
    public TxpMatchAdapter(List<TxpMatch> source, Context context, DisplayMetrics metrics) {
        matches = source;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.metrics = metrics;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int i) {
        return matches.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view without a holder tag is inflated afresh, so the cast below only ever
        // sees views this adapter tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.txp_match_list_item, viewGroup, false);
            holder = new ViewHolder(convertView, metrics);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.segmentView.setText(matches.get(i).getSegment());
        // Set on every bind, recycled rows included, so the segment text can scroll when it
        // overflows.
        holder.segmentView.setMovementMethod(new ScrollingMovementMethod());
        holder.translationView.setText(matches.get(i).getTranslation());
        return convertView;
    }

    /**
     * View holder used when inflating <code>txp_match_list_item</code>.
     * <p/>
     * This layout holds a left column used to display a segment and a right column
     * used to display the corresponding translation.</p>
     * <p/>
     * For the purpose of this holder we thus define widths for the views holding the two columns.</p>
     *
     * @see R.layout#txp_match_list_item
     */
    private static class ViewHolder {
        final TextView segmentView;
        final TextView translationView;
        final LinearLayout leftColumn;
        final LinearLayout rightColumn;

        ViewHolder(View view, DisplayMetrics metrics) {
            segmentView = (TextView) view.findViewById(R.id.segment);
            translationView = (TextView) view.findViewById(R.id.translation);
            leftColumn = (LinearLayout) view.findViewById(R.id.left_col);
            rightColumn = (LinearLayout) view.findViewById(R.id.right_col);
            //Split the available width in two.
            leftColumn.getLayoutParams().width = metrics.widthPixels / 2;
            rightColumn.getLayoutParams().width = metrics.widthPixels / 2;
        }
    }

}
