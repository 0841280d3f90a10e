/*
 * Shows season names as selectable chips with at most one highlighted, tracked by
 * selectedPosition, which starts at 0 so the first chip is highlighted initially. onBindViewHolder
 * styles each chip from that index. Both a tap and setSelectedPosition move the index and rebind
 * the old and new chips so the highlight follows. Only taps call the OnSeasonClickListener;
 * setSelectedPosition moves the highlight silently.
 */
package com.weldenor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class SeasonChipAdapter extends RecyclerView.Adapter<SeasonChipAdapter.ViewHolder> {

    private Context context;
    private List<String> seasons;
    private OnSeasonClickListener listener;
    private int selectedPosition = 0;

    public interface OnSeasonClickListener {
        void onSeasonClick(String season, int position);
    }

    public SeasonChipAdapter(Context context, List<String> seasons, OnSeasonClickListener listener) {
        this.context = context;
        this.seasons = seasons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_season_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String season = seasons.get(position);
        holder.seasonName.setText(season);

        // Set selection state
        boolean isSelected = position == selectedPosition;
        MaterialCardView mcv = holder.seasonCard;
        // Both branches set background, text colour and stroke because recycled holders keep the
        // previous chip's styling. The selected chip is drawn without an outline, the others with
        // a 2-pixel stroke.
        if (isSelected) {
            mcv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.seasonName.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            holder.seasonCard.setStrokeWidth(0);
        } else {
            mcv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_secondary));
            holder.seasonName.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            holder.seasonCard.setStrokeWidth(2);
        }

        holder.itemView.setOnClickListener(v -> onSeasonSelected(holder, season, v));
    }

    private void onSeasonSelected(ViewHolder holder, String season, View view) {
        // Update selection
        int previousSelected = selectedPosition;
        // The position is read from the holder when tapped, not captured at bind time, so it
        // reflects where the chip currently sits in the adapter.
        selectedPosition = holder.getAdapterPosition();

        // Notify changes
        notifyItemChanged(previousSelected);
        // Both the old and new indices are rebound. For example, moving from chip 0 to chip 2
        // redraws chip 0 unselected and chip 2 selected; tapping the selected chip again rebinds
        // it twice and still fires the callback.
        notifyItemChanged(selectedPosition);

        // Trigger callback
        if (listener != null) {
            listener.onSeasonClick(season, selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    /**
     * Lets the owner move the highlight programmatically, for example to restore a previous
     * choice, without notifying the listener.
     */
    public void setSelectedPosition(int position) {
        int previousSelected = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(selectedPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView seasonCard;
        TextView seasonName;

        public ViewHolder(View itemView) {
            super(itemView);
            seasonCard = itemView.findViewById(R.id.season_card);
            seasonName = itemView.findViewById(R.id.season_name);
        }
    }
}
