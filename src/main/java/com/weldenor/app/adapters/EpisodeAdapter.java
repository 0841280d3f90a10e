/*
 * Binds a list of Episode objects to card rows that show the episode and season numbers, an
 * optional title, duration and rating. Labels are in Arabic or English, chosen once by the
 * constructor flag. onCreateViewHolder inflates item_episode and EpisodeViewHolder caches its text
 * views, then onBindViewHolder fills them for each position and attaches a click listener. Tapping
 * a card starts PlayerActivity with the episode's stream URL, its title, and the fixed stream type
 * "episode".
 */
package com.weldenor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.PlayerActivity;
import com.weldenor.app.R;
import com.weldenor.app.models.Episode;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
    private Context context;
    private List<Episode> episodes;
    private boolean isArabic;

    /**
     * The list is kept by reference, not copied. Every callback indexes it directly, so it must be
     * non-null, and any change to it needs a notify call before the rows reflect it.
     */
    public EpisodeAdapter(Context context, List<Episode> episodes, boolean isArabic) {
        this.context = context;
        this.episodes = episodes;
        this.isArabic = isArabic;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        Episode episode = episodes.get(position);

        // Episode number
        String episodePrefix = isArabic ? "الحلقة" : "Episode";
        // For example, with isArabic false and episode number 3 this shows "Episode 3"; the season
        // line below follows the same pattern.
        holder.episodeNumber.setText(String.format("%s %d", episodePrefix, episode.getEpisodeNum()));

        // Season number
        String seasonPrefix = isArabic ? "الموسم" : "Season";
        holder.seasonNumber.setText(String.format("%s %d", seasonPrefix, episode.getSeasonNum()));

        // Title
        if (episode.getTitle() != null && !episode.getTitle().isEmpty()) {
            holder.episodeTitle.setText(episode.getTitle());
            // Visibility is set in both branches because rows are recycled: a holder that hid an
            // empty title for one episode must be shown again for the next.
            holder.episodeTitle.setVisibility(View.VISIBLE);
        } else {
            holder.episodeTitle.setVisibility(View.GONE);
        }

        // Duration
        if (episode.getDuration() != null && !episode.getDuration().isEmpty()) {
            holder.duration.setText(episode.getDuration());
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        // Rating
        if (episode.getRating() > 0) {
            // Only ratings above zero are shown, rounded to one decimal, so 8.46 appears as "⭐
            // 8.5".
            holder.rating.setText(String.format("⭐ %.1f", episode.getRating()));
            holder.rating.setVisibility(View.VISIBLE);
        } else {
            holder.rating.setVisibility(View.GONE);
        }

        // Click listener
        holder.cardView.setOnClickListener(v -> {
            playEpisode(episode);
        });
    }

    private void playEpisode(Episode episode) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("stream_url", episode.getStreamUrl());
        // The episode title travels under the channel_name key, alongside the stream URL and type.
        intent.putExtra("channel_name", episode.getTitle());
        intent.putExtra("stream_type", "episode");
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView episodeNumber, seasonNumber, episodeTitle, duration, rating;

        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view of item_episode must itself be a CardView, otherwise this cast throws
            // when the holder is created.
            cardView = (CardView) itemView;
            episodeNumber = itemView.findViewById(R.id.episode_number);
            seasonNumber = itemView.findViewById(R.id.season_number);
            episodeTitle = itemView.findViewById(R.id.episode_title);
            duration = itemView.findViewById(R.id.duration);
            rating = itemView.findViewById(R.id.rating);
        }
    }
}
