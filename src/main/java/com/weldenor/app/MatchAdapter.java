/*
 * Shows a list of matches as cards in a RecyclerView and sends a tapped card's match to the
 * listener it was given. Each bind reads the current language and picks the Arabic or default text
 * fields. It also fills logos, date, time, and league and channel rows, and sets the badges.
 * updateMatches swaps the whole list and redraws every row.
 */
package com.weldenor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldenor.app.models.Match;

import java.util.List;
import java.util.Locale;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
    
    private final Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null; updateMatches
     * replaces it.
     */
    private List<Match> matches;
    private final OnMatchClickListener listener;
    
    public interface OnMatchClickListener {
        void onMatchClick(Match match);
    }
    
    public MatchAdapter(Context context, List<Match> matches, OnMatchClickListener listener) {
        this.context = context;
        this.matches = matches;
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_match, parent, false);
        return new MatchViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
        Match match = matches.get(position);
        // Read on every bind, so rows bound after a language change use the new language.
        String currentLang = LocaleHelper.getLanguage(context);
        boolean isArabic = currentLang.equals("ar");
        
        // Team Names
        holder.team1Name.setText(isArabic ? match.getTeam1Ar() : match.getTeam1());
        holder.team2Name.setText(isArabic ? match.getTeam2Ar() : match.getTeam2());
        
        // Team Logos
        if (match.getTeam1Logo() != null && !match.getTeam1Logo().isEmpty()) {
            Glide.with(context)
                .load(match.getTeam1Logo())
                .placeholder(R.drawable.ic_team_placeholder)
                .into(holder.team1Logo);
        } else {
            holder.team1Logo.setImageResource(R.drawable.ic_team_placeholder);
        }
        
        if (match.getTeam2Logo() != null && !match.getTeam2Logo().isEmpty()) {
            Glide.with(context)
                .load(match.getTeam2Logo())
                .placeholder(R.drawable.ic_team_placeholder)
                .into(holder.team2Logo);
        } else {
            holder.team2Logo.setImageResource(R.drawable.ic_team_placeholder);
        }
        
        // League
        String league = isArabic ? match.getLeagueAr() : match.getLeague();
        // Rows with no league in the chosen language hide the line (GONE), which frees its space.
        if (league != null && !league.isEmpty()) {
            holder.league.setText(league);
            holder.league.setVisibility(View.VISIBLE);
        } else {
            holder.league.setVisibility(View.GONE);
        }
        
        // Date
        try {
            // Both formats use a fixed English locale, so parsing and output do not depend on the
            // device locale; a yyyy-MM-dd value is shown as dd/MM/yyyy.
            java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            java.util.Date date = inputFormat.parse(match.getMatchDate());
            if (date != null) {
                holder.matchDate.setText(outputFormat.format(date));
            }
        } catch (java.text.ParseException e) {
            // A date that does not parse is shown as stored.
            holder.matchDate.setText(match.getMatchDate());
        }
        
        // Time
        holder.matchTime.setText(match.getMatchTime());
        
        // Channel
        String channel = isArabic ? match.getChannelNameAr() : match.getChannelName();
        if (channel != null && !channel.isEmpty()) {
            holder.channel.setText(channel);
            holder.channel.setVisibility(View.VISIBLE);
        } else {
            holder.channel.setVisibility(View.GONE);
        }
        
        // Live Badge
        if (match.isLive()) {
            holder.liveBadge.setVisibility(View.VISIBLE);
            // Alpha goes from 1.0 to 0.3 over 800 ms and back in reverse, forever, so one full
            // blink takes 1600 ms.
            android.view.animation.Animation blink = new android.view.animation.AlphaAnimation(1.0f, 0.3f);
            blink.setDuration(800);
            blink.setRepeatMode(android.view.animation.Animation.REVERSE);
            blink.setRepeatCount(android.view.animation.Animation.INFINITE);
            holder.liveBadge.startAnimation(blink);
        } else {
            holder.liveBadge.setVisibility(View.GONE);
            // Clearing the animation matters for recycled views, or a non-live row would keep the
            // blink of the live row it reused.
            holder.liveBadge.clearAnimation();
        }
        
        // Featured Badge
        if (match.isFeatured()) {
            holder.featuredBadge.setVisibility(View.VISIBLE);
        } else {
            holder.featuredBadge.setVisibility(View.GONE);
        }
        
        // Click listener
        holder.cardView.setOnClickListener(new ViewClickDispatcher(0, this, match));
    }

    /**
     * Forwards a card tap to the listener given to the constructor; the listener is not
     * null-checked and the view is not used.
     */
    public static void dispatchMatchClick(MatchAdapter adapter, Match match, View v) {
        adapter.listener.onMatchClick(match);
    }
    
    @Override
    public int getItemCount() {
        return matches.size();
    }
    
    public void updateMatches(List<Match> newMatches) {
        this.matches = newMatches;
        // Every row is redrawn because no per-item change is computed.
        notifyDataSetChanged();
    }
    
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        androidx.cardview.widget.CardView cardView;
        android.widget.ImageView team1Logo, team2Logo;
        TextView team1Name, team2Name, league, matchDate, matchTime, channel;
        View liveBadge, featuredBadge;
        
        public MatchViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row's root view is cast to CardView, so item_match must have a CardView as its
            // root or this cast throws.
            cardView = (androidx.cardview.widget.CardView) itemView;
            team1Logo = itemView.findViewById(R.id.team1_logo);
            team2Logo = itemView.findViewById(R.id.team2_logo);
            team1Name = itemView.findViewById(R.id.team1_name);
            team2Name = itemView.findViewById(R.id.team2_name);
            league = itemView.findViewById(R.id.league);
            matchDate = itemView.findViewById(R.id.match_date);
            matchTime = itemView.findViewById(R.id.match_time);
            channel = itemView.findViewById(R.id.channel);
            liveBadge = itemView.findViewById(R.id.live_badge);
            featuredBadge = itemView.findViewById(R.id.featured_badge);
        }
    }
}
