/*
 * Lists a user's favourite dictionary entries. Each row shows the word, its part of speech and an
 * HTML definition, with buttons to share, speak and toggle the favourite star. A star change is
 * written to a UserWordStore under the user key given at construction. The whole list is then
 * reloaded from that store, so after each toggle the rows follow what the store returns. Speech
 * goes through the TextToSpeech engine passed in, which may be null.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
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

import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouritesViewHolder> {

    private final Context context;
    private final Typeface bodyTypeface;
    private final Typeface headingTypeface;
    private final TextToSpeech tts;
    private final LayoutInflater inflater;
    private final UserWordStore dbHelper;
    private final String userKey;

    /**
     * Not final: each star tap replaces it with a fresh list loaded from the store, so after the
     * first tap it no longer refers to the list the caller passed in.
     */
    private List items;

    public FavouritesAdapter(Context context, List items, TextToSpeech tts, String userKey) {
        this.inflater = LayoutInflater.from(context);
        this.bodyTypeface = AppUtils.loadUrduFont(context);
        this.headingTypeface = AppUtils.getRobotFontFallback(context);
        this.items = items;
        this.context = context;
        // The store is opened here and again before each write in the star listener.
        this.dbHelper = new UserWordStore(context);
        this.dbHelper.ensureOpen();
        this.tts = tts;
        this.userKey = userKey;
    }

    /**
     * QUEUE_FLUSH makes each tap replace speech in progress. A null engine or a
     * thrown exception is ignored.
     */
    private void speak(String text) {
        try {
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        } catch (Exception ignored) {
        }
    }

    public class FavouritesViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final TextView posView;
        final TextView descriptionView;
        final TextView subtitleView;
        final ImageView shareButton;
        final ImageView favouriteIcon;
        final ImageView speakButton;

        FavouritesViewHolder(View view) {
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
    public FavouritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dictionary_row, parent, false);
        return new FavouritesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavouritesViewHolder holder, int position) {
        final DictModel model = (DictModel) items.get(position);

        final String word = model.getWord();
        final String definition = model.getDescription();
        final String pos = model.getPos();
        // Upper-cases only the first character and keeps the rest as stored, so "apple" becomes
        // "Apple"; an empty word makes charAt(0) throw.
        final String formattedWord = word.toUpperCase().charAt(0) + word.substring(1);

        holder.wordView.setText(formattedWord);
        holder.posView.setText(pos);

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descriptionView.setText(
                    Html.fromHtml(definition, Html.FROM_HTML_MODE_COMPACT)
            );
        } else {
            holder.descriptionView.setText(Html.fromHtml(definition));
        }

        // The shared text is the word, a line break, the definition with its HTML tags rendered
        // out to plain text, and then a fixed footer line.
        final String shareContent = formattedWord
                + "\n" + toSpanned(definition).toString()
                + "\n\nMore : https://app.example/more";

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareText(
                        context,
                        "Urdu Lughat",
                        shareContent.replace("<br/><br/>", "\n")
                );
            }
        });

        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the word from the bound model at tap time, so it speaks the word as
                // stored, not the capitalised form.
                speak(model.getWord());
            }
        });

        if (model.getFavourite() == 1) {
            holder.favouriteIcon.setImageResource(R.drawable.ic_star_fill_white_24dp);
        } else {
            holder.favouriteIcon.setImageResource(R.drawable.ic_star_unfill_white_24dp);
        }

        // The listener captures this row's model, so each tap reads its current flag: 1 means
        // favourite and is cleared, and any other value is set to 1.
        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int wordId = model.getId();
                dbHelper.ensureOpen();

                // Unfavouriting also drops the row from the current list by adapter position
                // before the reload below.
                if (model.getFavourite() == 1) {
                    dbHelper.updateFavourite(wordId, 0, userKey);
                    model.setFavourite(0);
                    items.remove(holder.getAdapterPosition());
                    holder.favouriteIcon.setImageResource(R.drawable.ic_star_unfill_white_24dp);
                    AppUtils.showToast(context, "Removed from favourites");
                } else {
                    dbHelper.updateFavourite(wordId, 1, userKey);
                    model.setFavourite(1);
                    holder.favouriteIcon.setImageResource(R.drawable.ic_star_fill_white_24dp);
                    AppUtils.showToast(context, "Added on favourites");
                }

                // Reload the favourites list from the database after every change
                items.clear();
                // The old list object is emptied just before this, which also empties it for any
                // other holder of the same reference. The field then takes the new list, and
                // notifyDataSetChanged rebinds every row from it.
                items = dbHelper.loadFavourites(userKey);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the field at call time, so the count follows the list swapped in by a star tap.
        return items.size();
    }

    @SuppressWarnings("deprecation")
    private Spanned toSpanned(String html) {
        // Same API-level split as in binding; the result is used only for its plain text in the
        // share string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }
        return Html.fromHtml(html);
    }
}
