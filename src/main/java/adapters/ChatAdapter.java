/*
 * Turns a list of ConModel rows into chat rows inflated from row_chat, each showing one speech and
 * its translation. getView chooses the row's side and bubble drawable from the speaker id alone.
 * The caller's list is read directly, so the rows always reflect its current contents.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.translatoroff.R;
import com.melrorio.translatoroff.model.ConModel;

import java.util.List;

/**
 * Conversation rows: the speech and its translation in a bubble, on the left for the first
 * speaker (speakerId 0) and on the right, in another colour, for the second.
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept as the caller's own list, not a copy, so rows the caller adds show after
     * notifyDataSetChanged.
     */
    private final List<ConModel> rows;

    public ChatAdapter(Context context, List<ConModel> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when no recycled one is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_chat, parent, false);
        }
        ConModel row = rows.get(position);
        // Any speakerId other than 0, for example 1 or 2, gets the second speaker's side and
        // bubble.
        boolean first = row.getSpeakerId() == 0;
        ((LinearLayout) convertView).setGravity(first ? Gravity.START : Gravity.END);
        View bubble = convertView.findViewById(R.id.chatBubble);
        // Gravity and background are set on every call, because a recycled row may still carry the
        // other speaker's settings.
        bubble.setBackgroundResource(first ? R.drawable.chat_bubble_first : R.drawable.chat_bubble_second);
        ((TextView) convertView.findViewById(R.id.chatSpeech)).setText(row.getSpeech());
        ((TextView) convertView.findViewById(R.id.chatTranslate)).setText(row.getTranslate());
        return convertView;
    }
}
