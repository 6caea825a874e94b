/*
 * Shows word rows with a speaker icon that reads the word aloud through the TextToSpeech engine
 * passed in. Rows and the item count come from the words list. wordsCopy holds a separate snapshot
 * of the same items, taken at construction. Both are public, so other code can change their
 * contents.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.R;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordListViewHolder> {

    public final List words;
    /**
     * Filled once in the constructor; later changes to words do not reach it, and nothing in this
     * adapter reads it.
     */
    public final ArrayList wordsCopy;

    private final TextToSpeech tts;
    private final LayoutInflater inflater;
    private final Typeface font;

    public WordListAdapter(Context context, List words, TextToSpeech tts) {
        this.words = words;

        this.wordsCopy = new ArrayList();
        this.wordsCopy.addAll(words);

        this.tts = tts;
        // This is the same inflater LayoutInflater.from would return; the context itself is not
        // kept after the constructor.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.font = AppUtils.getRobotFontFallback(context);
    }

    /**
     * QUEUE_FLUSH makes each tap replace speech in progress. Failures are ignored.
     */
    private void speak(String text) {
        try {
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        } catch (Exception ignored) {
        }
    }

    public class WordListViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final ImageView speakButton;

        WordListViewHolder(View view) {
            super(view);
            wordView = view.findViewById(R.id.tvWord);
            speakButton = view.findViewById(R.id.speakIcon);
            // The font is set once per holder, so rebinding a recycled row only changes its text
            // and listener.
            wordView.setTypeface(font);
        }
    }

    @NonNull
    @Override
    public WordListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.word_row, parent, false);
        return new WordListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WordListViewHolder holder, int position) {
        final DictModel model = (DictModel) words.get(position);

        holder.wordView.setText(model.getWord());
        // A new listener replaces the old one on each bind, so a recycled row speaks its current
        // word.
        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak(model.getWord());
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }
}
