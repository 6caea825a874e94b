/*
 * Lists previously looked-up words, each row showing the word and a listen button that streams its
 * pronunciation. The adapter reads directly from the list it was given and also keeps a separate
 * snapshot copy taken at construction. refresh redraws all rows after the caller changes that
 * list. All rows share one MediaPlayer, with playingIcon and playingBar marking the row whose
 * audio is loading, and the player is released when the adapter is detached.
 */
package app.dict.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.urdulgovdict.R;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's own list, not a copy, so changes the caller makes show up after refresh.
     */
    public final List items;
    /**
     * Copy of the words taken at construction. Later changes to items do not reach it.
     */
    public final ArrayList snapshot;

    private final Typeface typeface;
    private final MediaPlayer player;
    private ImageView playingIcon;
    private ProgressBar playingBar;

    public HistoryAdapter(Context context, List words) {
        this.items = words;
        this.snapshot = new ArrayList();
        snapshot.addAll(words);
        this.context = context;
        this.player = new MediaPlayer();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = AppUtils.loadUrduFont(context);
    }

    /**
     * Puts the previously loading row back to its icon, shows this row's spinner and streams
     * audioUrl with ".mp3" appended. The prepared listener hides the spinner and starts playback.
     * The error listener and the catch block only restore the icon.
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
        // Kept even after a failure, so the next request can reset this row.
        playingIcon = btn;
        playingBar = bar;
    }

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
     * Redraws every row. Call it after changing the list passed to the constructor.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Inner class so it can apply the adapter's typeface to the word view.
     */
    public class WordHolder extends RecyclerView.ViewHolder {
        final TextView wordView;
        final ImageView speakButton;
        final ProgressBar audioProgress;

        WordHolder(View itemView) {
            super(itemView);
            wordView = (TextView) itemView.findViewById(R.id.history_word_text);
            speakButton = (ImageView) itemView.findViewById(R.id.history_speak_button);
            audioProgress = (ProgressBar) itemView.findViewById(R.id.audio_progress);
            wordView.setTypeface(typeface);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates WordHolder rows.
        bindItem((WordHolder) holder, position);
    }

    public void bindItem(final WordHolder holder, final int position) {
        final DictModel model = (DictModel) this.items.get(position);
        holder.wordView.setText(model.getWord());

        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap. When offline, only a toast is shown and the
                // player is left untouched.
                NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.hasInternetConnection()) {
                    playAudio("http://www.udb.gov.pk/voice/" + model.getWid(), holder.speakButton, holder.audioProgress);
                } else {
                    AppUtils.showToast(context, "No Internet Connection");
                }
            }
        });
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordHolder(this.inflater.inflate(R.layout.history_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The list lets go of this adapter when a new one replaces it or the screen is closed, so the
     * shared player is released here.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After release the player cannot be reused, so this adapter must not be reattached.
        player.release();
    }
}
