/*
 * Displays Movie objects as poster cards with a name and an optional rating, loading posters
 * through Glide. Tapping a card opens MovieDetailsActivity with the tapped Movie as an extra. The
 * constructor and updateMovies keep the movies field non-null, and updateMovies swaps in a copy of
 * the new list followed by a full refresh. Binding skips out-of-range positions and null entries,
 * and does not reload a poster whose URL matches the ImageView's tag.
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
import com.weldenor.app.MovieDetailsActivity;
import com.weldenor.app.R;
import com.weldenor.app.models.Movie;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    private Context context;
    private List<Movie> movies;
    private boolean isArabic;

    public MovieAdapter(Context context, List<Movie> movies, boolean isArabic) {
        this.context = context;
        // Ensure we always have a valid list
        this.movies = movies != null ? movies : new ArrayList<>();
        this.isArabic = isArabic;
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
        // Bounds check to prevent IndexOutOfBoundsException
        if (position < 0 || position >= movies.size()) {
            // Returning early leaves the recycled row showing whatever it was last bound to.
            return;
        }

        Movie movie = movies.get(position);
        if (movie == null) {
            return;
        }

        // Set movie name
        holder.movieName.setText(movie.getName());

        // Set rating
        if (movie.getRating() != null && !movie.getRating().isEmpty() && !movie.getRating().equals("0")) {
            // Rating is a string: "7.5" shows as "⭐ 7.5", while null, empty or exactly "0" hides
            // the view. Visibility is reset on every bind since rows are recycled.
            holder.movieRating.setVisibility(View.VISIBLE);
            holder.movieRating.setText("⭐ " + movie.getRating());
        } else {
            holder.movieRating.setVisibility(View.GONE);
        }

        // Load poster image with Glide - with safety check
        if (holder.moviePoster != null) {
            // The ImageView tag holds the last poster URL requested for this holder. Rebinding a
            // row to the same URL skips the Glide call, so the image already shown is not replaced
            // by the placeholder.
            String posterUrl = movie.getStreamIcon();
            // Only reload if URL has changed to prevent flicker
            if (!posterUrl.equals(holder.moviePoster.getTag())) {
                // Set a tag to track the current URL
                holder.moviePoster.setTag(posterUrl);

                try {
                    // Caches both source and transformed images on disk, shows the shimmer
                    // drawable while loading, draws a tenth-size thumbnail first, and falls back
                    // to the error drawable if loading fails.
                    Glide.with(context)
                            .load(posterUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.shimmer_placeholder)
                            .error(R.drawable.bein_logo)
                            .centerCrop()
                            .thumbnail(0.1f)
                            .into(holder.moviePoster);
                } catch (Exception e) {
                    android.util.Log.e("MovieAdapter", "Error loading image: " + e.getMessage());
                    // Any exception thrown while setting up the request is logged, and the error
                    // drawable is shown directly.
                    holder.moviePoster.setImageResource(R.drawable.bein_logo);
                }
            }
        }

        // Set click listener
        holder.itemView.setOnClickListener(v -> {

            // Check context validity before opening details
            try {
                // Only proceed if context is valid
                if (context instanceof Activity) {
                    // Only Activity contexts are checked: a finishing or destroyed Activity
                    // ignores the tap, while any other context type goes straight to
                    // openMovieDetails.
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("MovieAdapter", "Context check error: " + e.getMessage());
                return;
            }

            openMovieDetails(movie);
        });
    }

    private void openMovieDetails(Movie movie) {
        try {
            Intent intent = new Intent(context, MovieDetailsActivity.class);
            // This putExtra call needs Movie to be Serializable or Parcelable; any failure to
            // start the activity is logged and swallowed.
            intent.putExtra("movie", movie);
            context.startActivity(intent);
        } catch (Exception e) {
            android.util.Log.e("MovieAdapter", "Error opening movie details: " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return movies != null ? movies.size() : 0;
    }

    // Method to update movies dynamically
    public void updateMovies(List<Movie> newMovies) {
        android.util.Log.d("MovieAdapter", "Updating movies: old=" + this.movies.size() + ", new=" + (newMovies != null ? newMovies.size() : 0));

        // Handle null and ensure we always have a valid list
        if (newMovies == null) {
            newMovies = new ArrayList<>();
        }

        if (this.movies == null) {
            this.movies = new ArrayList<>();
        }

        // Use a defensive copy approach
        List<Movie> tempList = new ArrayList<>(newMovies);
        // The adapter keeps its own copy, so later changes to the caller's list do not alter the
        // rows until updateMovies is called again; null input becomes an empty list.
        this.movies = tempList;

        // Notify that data has completely changed
        notifyDataSetChanged();

        android.util.Log.d("MovieAdapter", "Movies updated, size now: " + this.movies.size());
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView moviePoster;
        TextView movieName, movieRating;

        public MovieViewHolder(@NonNull View itemView) {
            super(itemView);
            moviePoster = itemView.findViewById(R.id.movie_poster);
            movieName = itemView.findViewById(R.id.movie_name);
            movieRating = itemView.findViewById(R.id.movie_rating);
        }
    }
}
