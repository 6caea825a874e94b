/*
 * Binds dictionary entries to rows showing a capitalised word, an expanded part-of-speech label
 * and an HTML definition, with share, speak and favourite buttons. Text sizes come from a stored
 * preference read once at construction. They can be changed later through setFontSize, which
 * rebinds every row. A star tap writes the entry and its new flag to a UserWordStore and updates
 * the in-memory model, leaving the list itself unchanged. Speech goes through the TextToSpeech
 * engine passed in, which may be null.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.db.UserWordStore;

import com.melrorio.R;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import java.util.List;

public class UrduDictAdapter extends RecyclerView.Adapter<UrduDictAdapter.UrduViewHolder> {

    private final Context context;
    private final Typeface bodyTypeface;
    private final Typeface headingTypeface;
    private final LayoutInflater inflater;

    private final UserWordStore dbHelper;
    /**
     * Pixel size of the definition text; the word and part-of-speech sizes are derived from it.
     * Not final, so setFontSize can replace it.
     */
    private float textSize;
    private final TextToSpeech tts;
    /**
     * Held by reference and never replaced; refresh lets the caller redraw after changing it.
     */
    private final List items;

    public UrduDictAdapter(Context context, List items, TextToSpeech tts) {
        this.inflater = LayoutInflater.from(context);
        this.bodyTypeface = AppUtils.loadUrduFont(context);
        this.headingTypeface = AppUtils.getRobotFontFallback(context);
        this.tts = tts;
        this.items = items;
        this.context = context;

        dbHelper = new UserWordStore(context);
        dbHelper.ensureOpen();

        PreferenceStore prefs = new PreferenceStore(context);
        // Reads the size saved under the key enGovFontSize. When none is saved, the default comes
        // from AppUtils.getDialogTextSize with 15.
        textSize = prefs.getFloat("enGovFontSize", AppUtils.getDialogTextSize(context, 15));
    }

    // Expands abbreviated part-of-speech tags; unknown tags are returned unchanged.
    private String expandPos(String pos) {
        // A null tag yields an empty string, so setText shows a blank label.
        if (pos == null) return "";

        // Each comparison is against the whole tag, ignoring case but not spacing. "N." gives
        // "Noun", while "n.,a." without the space matches nothing and is returned as is.
        if (pos.equalsIgnoreCase("a.")) {
            pos = "Adjective";
        } else if (pos.equalsIgnoreCase("n.")) {
            pos = "Noun";
        } else if (pos.equalsIgnoreCase("adv.")) {
            pos = "Adverb";
        } else if (pos.equalsIgnoreCase("prep.")) {
            pos = "Preposition";
        } else if (pos.equalsIgnoreCase("v.t.")) {
            pos = "Verb Transitive";
        } else if (pos.equalsIgnoreCase("adv., a.")) {
            pos = "Adverb, Adjective";
        } else if (pos.equalsIgnoreCase("a., n.")) {
            pos = "Adjective, Noun";
        } else if (pos.equalsIgnoreCase("v.i.")) {
            pos = "Verb Intransitive";
        } else if (pos.equalsIgnoreCase("pron.")) {
            pos = "Pronoun";
        } else if (pos.equalsIgnoreCase("n., a.")) {
            pos = "Noun, Adjective";
        } else if (pos.equalsIgnoreCase("v.t., v.i.")) {
            pos = "Verb Transitive, Verb Intransitive";
        } else if (pos.equalsIgnoreCase("v.i., v.t.")) {
            pos = "Verb Intransitive, Verb Transitive";
        }

        return pos;
    }

    /**
     * Called on every bind because recycled holders may carry sizes from before a setFontSize
     * call. Values are pixels: with textSize 45, the word is 40 px, the part of speech 39 px and
     * the definition 45 px.
     */
    private void applyTextSizes(UrduViewHolder holder) {
        holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 5);
        holder.posView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 6);
        holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * QUEUE_FLUSH makes a new word cut off any speech in progress. A null engine
     * makes this a no-op, and engine exceptions are swallowed.
     */
    private void speak(String text) {
        try {
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * FROM_HTML_MODE_COMPACT exists only from API 24; the result here feeds only the plain-text
     * share string.
     */
    @SuppressWarnings("deprecation")
    private Spanned toSpanned(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }
        return Html.fromHtml(html);
    }

    /**
     * Rebinds all rows after the caller changes the shared list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public class UrduViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final TextView posView;
        final TextView descriptionView;
        final TextView subtitleView;
        final ImageView shareButton;
        final ImageView favouriteIcon;
        final ImageView speakButton;

        UrduViewHolder(View view) {
            super(view);
            wordView = view.findViewById(R.id.word);
            posView = view.findViewById(R.id.tvPos);
            shareButton = view.findViewById(R.id.shareBtn);
            favouriteIcon = view.findViewById(R.id.favouriteIcon);
            speakButton = view.findViewById(R.id.speakButton);
            descriptionView = view.findViewById(R.id.defination);
            subtitleView = view.findViewById(R.id.subtitle);

            wordView.setTypeface(headingTypeface);
            posView.setTypeface(headingTypeface);
            descriptionView.setTypeface(bodyTypeface);
        }
    }

    @NonNull
    @Override
    public UrduViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dictionary_row, parent, false);
        return new UrduViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UrduViewHolder holder, int position) {
        applyTextSizes(holder);

        DictModel model = (DictModel) items.get(position);
        final String word = model.getWord();
        // First letter upper case and the rest lower case, so "hELLO" becomes "Hello"; an empty
        // word makes substring(0, 1) throw.
        final String formattedWord = word.substring(0, 1).toUpperCase()
                + word.substring(1).toLowerCase();

        final String pos = expandPos(model.getPos());
        final String definition = model.getDescription();

        holder.wordView.setText(formattedWord);
        holder.posView.setText(pos);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descriptionView.setText(
                    Html.fromHtml(definition, Html.FROM_HTML_MODE_COMPACT)
            );
        } else {
            holder.descriptionView.setText(Html.fromHtml(definition));
        }

        // The share string holds the word, a line break, the definition with HTML tags rendered to
        // plain text, and a fixed footer line.
        final String shareContent = formattedWord
                + "\n" + toSpanned(definition).toString()
                + "\n\nMore : https://app.example/more";

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareText(context, "", shareContent
                        .replace("<br/><br/>", "\n"));
            }
        });

        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the word as stored in the model, not the formatted one.
                speak(model.getWord());
            }
        });

        if (model.getFavourite() == 1) {
            holder.favouriteIcon.setImageResource(R.drawable.ic_star_fill_white_24dp);
        } else {
            holder.favouriteIcon.setImageResource(R.drawable.ic_star_unfill_white_24dp);
        }

        // The captured model's flag is read on each tap, so successive taps alternate between
        // removing and adding.
        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHelper.ensureOpen();

                if (model.getFavourite() == 1) {
                    // Writes the entry's id, word, definition and expanded tag with flag 0. The
                    // list is not reloaded, so the row stays and only its star changes.
                    dbHelper.saveFavourite(
                            model.getId(),
                            model.getWord(),
                            model.getDescription(),
                            expandPos(model.getPos()),
                            0,
                            "1"
                    );

                    // Keeps the model in step with the store, so the next bind draws the right
                    // star and the next tap takes the other branch.
                    model.setFavourite(0);
                    holder.favouriteIcon.setImageResource(R.drawable.ic_star_unfill_white_24dp);
                    AppUtils.showToast(context, "Removed from favourites");
                } else {
                    dbHelper.saveFavourite(
                            model.getId(),
                            model.getWord(),
                            model.getDescription(),
                            expandPos(model.getPos()),
                            1,
                            "1"
                    );

                    model.setFavourite(1);
                    holder.favouriteIcon.setImageResource(R.drawable.ic_star_fill_white_24dp);
                    AppUtils.showToast(context, "Added on favourites");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the new pixel size and rebinds every row so applyTextSizes applies it; the preference
     * is not written here.
     */
    public void setFontSize(float size) {
        this.textSize = size;
        notifyDataSetChanged();
    }
}
