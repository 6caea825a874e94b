/*
 * Shows saved favourite words in a RecyclerView. Each row has the word, its HTML description, and
 * share, listen and favourite buttons. onCreateViewHolder inflates a row, and ResultHolder looks
 * up its views once. bindItem fills those views and wires click handlers that capture the row's
 * DictModel. All rows share one MediaPlayer and one UserWordStore owned by the adapter, and
 * playingIcon and playingBar remember which row is loading audio so that a new request can reset
 * it.
 */
package app.dict.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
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

import java.util.List;

/**
 * Favourites list with share, audio and favourite actions. A favourite toggle replaces the whole
 * list with the stored favourites.
 */
public class FavouritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Not final because the favourite toggle swaps in a freshly loaded list. getItemCount and
     * bindItem always read the current reference.
     */
    private List items;
    private final Typeface typeface;
    private final MediaPlayer player;
    /**
     * Speak icon and progress bar of the row that last asked for audio, null until the first
     * request. playAudio uses them to put that row back to its icon before starting another.
     */
    private ImageView playingIcon;
    private ProgressBar playingBar;
    private final UserWordStore database;

    public FavouritesListAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.typeface = AppUtils.loadUrduFont(context);
        this.player = new MediaPlayer();
        this.items = items;
        this.context = context;
        this.database = new UserWordStore(context);
        // Opens the store up front. The favourite click handler calls ensureOpen again before each
        // write.
        database.ensureOpen();
    }

    /**
     * Streams one clip. The row that was loading before is switched back to its icon, this row
     * shows its spinner, and the player is reset so it can take a new source in any state. ".mp3"
     * is appended, so a base ending in /42 plays /42.mp3. Preparation runs asynchronously: the
     * prepared listener hides the spinner and starts playback, and the error listener only
     * restores the icon. Any exception during setup, such as a rejected data source, also restores
     * the icon.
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
        // Remembered even when setup failed, so the next request still resets this row.
        playingIcon = btn;
        playingBar = bar;
    }

    /**
     * Converts HTML to styled text. It uses the flag-taking fromHtml on API 24 and later and the
     * one-argument form before that. Compact mode separates block elements with single line
     * breaks.
     */
    private Spanned toSpanned(String htmlText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(htmlText);
        }
    }

    /**
     * Shows exactly one of the two views: the spinner while loading, the icon otherwise. GONE
     * rather than INVISIBLE, so the hidden view takes no space.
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ResultHolder rows.
        bindItem((ResultHolder) holder, position);
    }

    public void bindItem(final ResultHolder h, final int position) {
        final DictModel model = (DictModel) items.get(position);
        final String word = model.getWord();
        final String description = model.getDescription();

        // Upper-cases only the first character and keeps the rest as stored, e.g. "kitab" gives
        // "Kitab". The word must be non-empty, since charAt(0) needs one character.
        String capitalized = word.toUpperCase().charAt(0) + word.substring(1);

        h.wordView.setText(capitalized);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            h.descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
        } else {
            h.descriptionView.setText(Html.fromHtml(description));
        }

        // The share text is the capitalised word, then the description with its markup turned into
        // plain text, then a trailing link line.
        final String preMeaning = capitalized + "\n" + toSpanned(description).toString() + "\n\nMore : https://share.example/app";
        String htmlBreak = "<br/><br/>";
        // Each literal "<br/><br/>" left in the assembled text becomes a single newline.
        final String shareBody = preMeaning.replace(htmlBreak, "\n");

        h.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareText(context, "Urdu Lughat", shareBody);
            }
        });

        h.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.hasInternetConnection()) {
                    // Passes this row's own views, so the spinner appears on the row that was
                    // tapped.
                    playAudio("http://www.udb.gov.pk/voice/" + model.getWid(), h.speakButton, h.audioProgress);
                } else {
                    AppUtils.showToast(context, "No Internet Connection");
                }
            }
        });

        // The icon is set on every bind because a recycled holder may still show the previous
        // row's state.
        if (model.getFavourite() == 1) {
            h.favouriteButton.setImageResource(R.drawable.ic_fav_active);
        } else {
            h.favouriteButton.setImageResource(R.drawable.ic_fav_inactive);
        }

        h.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the model's flag at click time, not bind time, so repeated
                // taps alternate between removing and adding.
                int id = model.getId();

                database.ensureOpen();

                if (model.getFavourite() == 1) {
                    // Writes the new flag for the stored id. The model and icon are then updated
                    // so the row matches the store before the reload.
                    database.updateFavourite(id, 0, "2");
                    model.setFavourite(0);
                    h.favouriteButton.setImageResource(R.drawable.ic_fav_inactive);
                    AppUtils.showToast(context, "Removed from favourites");
                } else {
                    database.updateFavourite(id, 1, "2");
                    model.setFavourite(1);
                    h.favouriteButton.setImageResource(R.drawable.ic_fav_active);
                    AppUtils.showToast(context, "Added on favourites");
                }

                // Empties the list that was passed in, then points the adapter at the list the
                // store returns. Positions can change, so the whole list is redrawn rather than
                // just this row.
                items.clear();
                items = database.loadFavourites("2");

                FavouritesListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_result_item, parent, false);
        return new ResultHolder(view);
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
        // A released MediaPlayer cannot be used again, so this adapter must not be attached to a
        // list a second time.
        player.release();
        database.close();
    }

    /**
     * Inner, not static, so the constructor can apply the adapter's Urdu typeface to the word and
     * description views.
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
