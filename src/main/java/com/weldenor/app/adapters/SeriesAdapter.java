/*
 * Displays Series objects as cover cards with a name and an optional rating, loading covers
 * through Glide. Tapping a card opens SeriesDetailsActivity with the tapped Series as an extra.
 * The constructor and updateSeries keep seriesList non-null, and updateSeries swaps in a copy of
 * the new list followed by a full refresh. Binding skips out-of-range positions and null entries,
 * avoids reloading a cover whose URL matches the ImageView's tag, and ignores a tap when an
 * Activity context is finishing or destroyed.
 */
package com.weldenor.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldenor.app.R;
import com.weldenor.app.SeriesDetailsActivity;
import com.weldenor.app.models.Series;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {
    private Context context;
    private List<Series> seriesList;
    private boolean isArabic;

    public SeriesAdapter(Context context, List<Series> seriesList, boolean isArabic) {
        this.context = context;
        // Ensure we always have a valid list
        this.seriesList = seriesList != null ? seriesList : new ArrayList<>();
        this.isArabic = isArabic;
    }

    @NonNull
    @Override
    public SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_series, parent, false);
        return new SeriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesViewHolder holder, int position) {
        // Bounds check to prevent IndexOutOfBoundsException
        if (position < 0 || position >= seriesList.size()) {
            // An early return leaves the recycled holder showing its previous series.
            return;
        }

        Series series = seriesList.get(position);
        if (series == null) {
            return;
        }

        // Set series name
        holder.seriesName.setText(series.getName());

        // Set rating
        if (series.getRating() != null && !series.getRating().isEmpty() && !series.getRating().equals("0")) {
            // Ratings are strings: "8.2" shows as "⭐ 8.2", while null, empty or exactly "0" hides
            // the view. The view is reset on every bind because holders are reused.
            holder.seriesRating.setVisibility(View.VISIBLE);
            holder.seriesRating.setText("⭐ " + series.getRating());
        } else {
            holder.seriesRating.setVisibility(View.GONE);
        }

        // Load cover image with Glide - with safety check
        if (holder.seriesCover != null) {
            // The tag records the last cover URL requested for this ImageView, so rebinding to the
            // same URL skips Glide and avoids flashing the placeholder over a loaded cover.
            String coverUrl = series.getCover();
            // Only reload if URL has changed
            if (!coverUrl.equals(holder.seriesCover.getTag())) {
                holder.seriesCover.setTag(coverUrl);

                try {
                    // Caches both source and transformed images on disk, shows the shimmer
                    // drawable while loading, draws a tenth-size thumbnail first, and shows the
                    // error drawable on failure.
                    Glide.with(context)
                            .load(coverUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.shimmer_placeholder)
                            .error(R.drawable.bein_logo)
                            .centerCrop()
                            .thumbnail(0.1f)
                            .into(holder.seriesCover);
                } catch (Exception e) {
                    android.util.Log.e("SeriesAdapter", "Error loading image: " + e.getMessage());
                    // Exceptions thrown while building the request are logged, and the error
                    // drawable is set directly.
                    holder.seriesCover.setImageResource(R.drawable.bein_logo);
                }
            }
        }

        // Set click listener
        holder.itemView.setOnClickListener(v -> {
            try {
                // Only Activity contexts are checked for being alive; other context types always
                // go on to openSeriesDetails.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("SeriesAdapter", "Context check error: " + e.getMessage());
                return;
            }
            openSeriesDetails(series);
        });
    }

    private void openSeriesDetails(Series series) {
        try {
            Intent intent = new Intent(context, SeriesDetailsActivity.class);
            // This putExtra call needs Series to be Serializable or Parcelable; any failure to
            // start the activity is logged and swallowed.
            intent.putExtra("series", series);
            context.startActivity(intent);
        } catch (Exception e) {
            android.util.Log.e("SeriesAdapter", "Error opening series details: " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return seriesList != null ? seriesList.size() : 0;
    }

    public void updateSeries(List<Series> newSeries) {
        android.util.Log.d("SeriesAdapter", "Updating series: old=" + seriesList.size() + ", new=" + (newSeries != null ? newSeries.size() : 0));

        if (newSeries == null) {
            newSeries = new ArrayList<>();
        }

        if (this.seriesList == null) {
            this.seriesList = new ArrayList<>();
        }

        // Defensive copy approach for data consistency
        List<Series> tempList = new ArrayList<>(newSeries);
        // Copying decouples the adapter from the caller's list. With null input the adapter shows
        // zero rows after notifyDataSetChanged redraws every row.
        this.seriesList = tempList;

        notifyDataSetChanged();
        android.util.Log.d("SeriesAdapter", "Series updated, size now: " + this.seriesList.size());
    }

    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        ImageView seriesCover;
        TextView seriesName, seriesRating;

        public SeriesViewHolder(@NonNull View itemView) {
            super(itemView);
            seriesCover = itemView.findViewById(R.id.series_cover);
            seriesName = itemView.findViewById(R.id.series_name);
            seriesRating = itemView.findViewById(R.id.series_rating);
        }
    }
}
