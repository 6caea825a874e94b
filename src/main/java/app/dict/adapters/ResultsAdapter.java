/*
 * Displays dictionary search results in a text size that can change at run time. Each row shows
 * the word, its HTML description, and share, listen and favourite buttons. The size is read once
 * from preferences in the constructor and applied on every bind, and setFontSize replaces it and
 * rebinds all rows. Rows whose description is near-empty are collapsed rather than removed, so
 * positions still match items. A shared MediaPlayer streams pronunciations, tracked through
 * playingIcon and playingBar, and a UserWordStore records favourite changes.
 */
package app.dict.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.db.UserWordStore;

import com.melrorio.urdulgovdict.R;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.NetworkChecker;
import com.melrorio.util.PreferenceStore;

import java.util.List;

/**
 * Search results with adjustable text size. A toggle saves the full row and updates the icon in
 * place, without reloading the list.
 */
public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Never replaced here. The models inside have their favourite flag changed in place.
     */
    private final List items;
    private final Typeface typeface;
    private final MediaPlayer player;
    private ImageView playingIcon;
    private ProgressBar playingBar;
    private final UserWordStore database;
    /**
     * Pixel size of the description text. The word is drawn 5 px larger.
     */
    private float textSize;

    public ResultsAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.typeface = AppUtils.loadUrduFont(context);
        this.player = new MediaPlayer();
        this.items = items;
        this.context = context;
        this.database = new UserWordStore(context);
        database.ensureOpen();
        // Read only once. setFontSize changes just this field, so this class never writes a new
        // size back to preferences.
        this.textSize = new PreferenceStore(context).getFloat("urGovFontSize", AppUtils.getDialogTextSize(context, 15));
    }

    private void applyTextSize(ResultHolder holder) {
        // Sizes are raw pixels, so a stored 40 gives a 45 px word and a 40 px description whatever
        // the screen density.
        holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 5);
        holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Resets the previously loading row to its icon, shows this row's spinner and streams audioUrl
     * with ".mp3" appended. The prepared listener hides the spinner and starts playback. The error
     * listener and the catch block only restore the icon.
     */
    private void playAudio(String audioUrl, ImageView btn, ProgressBar bar) {
        try {
            if (playingIcon != null && playingBar != null) {
                setPlaying(playingIcon, playingBar, false);
            }
            setPlaying(btn, bar, true);
            player.reset();
            player.setDataSource(audioUrl + ".mp3");
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setPlaying(btn, bar, false);
                    mp.start();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setPlaying(btn, bar, false);
                    return false;
                }
            });
        } catch (Exception e) {
            setPlaying(btn, bar, false);
        }
        // Remembered even after a failure, so the next request resets this row.
        playingIcon = btn;
        playingBar = bar;
    }

    /**
     * Uses the flag-taking fromHtml on API 24 and later and the one-argument form on older
     * releases.
     */
    private Spanned toSpanned(String htmlText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(htmlText);
        }
    }

    /**
     * Shows exactly one of the icon and the spinner. The hidden one is GONE, so it takes no space.
     */
    private void setPlaying(ImageView btn, ProgressBar bar, boolean playing) {
        if (playing) {
            btn.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds every row, for example after the caller changes the shared list.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ResultHolder rows.
        bindItem((ResultHolder) holder, position);
    }

    public void bindItem(final ResultHolder holder, final int position) {
        // Applied on every bind, so after setFontSize each rebound row picks up the new size.
        applyTextSize(holder);
        final DictModel model = (DictModel) items.get(position);
        final String word = model.getWord();
        String description = model.getDescription();

        // Non-breaking-space entities are replaced before trimming, so "&nbsp;a" becomes "a".
        description = description.replaceAll("&nbsp;", " ").trim();

        // Collapse rows whose description is effectively empty
        if (description.length() < 3) {
            // A cleaned description under 3 characters hides the row, e.g. "&nbsp;&nbsp;" becomes
            // "" and "ab" stays "ab". The 0×0 layout params also keep the hidden row from taking
            // space in the list.
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            // Full size is restored because holders are recycled, and this one may have been
            // collapsed for an earlier row.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        holder.wordView.setText(word);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.descriptionView.setText(Html.fromHtml(description));
        }

        // Built from the cleaned description, so non-breaking spaces appear as ordinary spaces in
        // the shared text.
        final String preMeaning = word + "\n" + toSpanned(description).toString() + "\n\nMore : https://share.example/app";
        String htmlBreak = "<br/><br/>";
        // Each literal "<br/><br/>" left in the assembled text becomes a single newline.
        final String shareBody = preMeaning.replace(htmlBreak, "\n");

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty title, unlike the favourites list adapter.
                AppUtils.shareText(context, "", shareBody);
            }
        });

        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.hasInternetConnection()) {
                    // Passes this row's own views, so the spinner appears on the row that was
                    // tapped.
                    playAudio("http://www.udb.gov.pk/voice/" + model.getWid(), holder.speakButton, holder.audioProgress);
                } else {
                    AppUtils.showToast(context, "No Internet Connection");
                }
            }
        });

        // Set on every bind because a recycled holder may still show another row's icon.
        if (model.getFavourite() == 1) {
            holder.favouriteButton.setImageResource(R.drawable.ic_fav_active);
        } else {
            holder.favouriteButton.setImageResource(R.drawable.ic_fav_inactive);
        }

        holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row goes to saveFavourite: wid, word, the original description without
                // the display cleaning, and pref turned into text. The list itself is not
                // reloaded.
                database.ensureOpen();

                if (model.getFavourite() == 1) {
                    database.saveFavourite(
                            model.getWid(),
                            model.getWord(),
                            model.getDescription(),
                            "" + model.getPref(),
                            0,
                            "2"
                    );
                    // The flag is updated in memory, so later taps and rebinds see the new state
                    // without reading the store.
                    model.setFavourite(0);
                    holder.favouriteButton.setImageResource(R.drawable.ic_fav_inactive);
                    AppUtils.showToast(context, "Removed from favourites");
                } else {
                    database.saveFavourite(
                            model.getWid(),
                            model.getWord(),
                            model.getDescription(),
                            "" + model.getPref(),
                            1,
                            "2"
                    );
                    model.setFavourite(1);
                    holder.favouriteButton.setImageResource(R.drawable.ic_fav_active);
                    AppUtils.showToast(context, "Added on favourites");
                }
            }
        });
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_result_item, parent, false);
        return new ResultHolder(view);
    }

    /**
     * Takes effect on each row's next bind, which notifyDataSetChanged triggers for every row.
     */
    public void setFontSize(float size) {
        this.textSize = size;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list lets go of this adapter when a new one replaces it or the screen is closed, so the
     * shared player and the store is released here.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The released player cannot be reused, so this adapter must not be attached again.
        player.release();
        database.close();
    }

    /**
     * Inner class so it can apply the adapter's typeface to the word and description views.
     */
    public class ResultHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final ImageView shareButton;
        final ImageView favouriteButton;
        final ImageView speakButton;
        final ProgressBar audioProgress;
        final TextView descriptionView;
        final TextView exampleView;

        ResultHolder(View itemView) {
            super(itemView);

            wordView = (TextView) itemView.findViewById(R.id.word_text);
            shareButton = (ImageView) itemView.findViewById(R.id.share_button);
            favouriteButton = (ImageView) itemView.findViewById(R.id.favourite_button);
            speakButton = (ImageView) itemView.findViewById(R.id.speak_button);
            audioProgress = (ProgressBar) itemView.findViewById(R.id.audio_progress);
            descriptionView = (TextView) itemView.findViewById(R.id.translation_text);
            exampleView = (TextView) itemView.findViewById(R.id.example_text);

            wordView.setTypeface(typeface);
            descriptionView.setTypeface(typeface);
        }
    }
}
