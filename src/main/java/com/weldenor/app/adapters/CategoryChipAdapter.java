/*
 * Shows category names as chips and tracks one selected index. Binding colors each chip by
 * comparing its position with selectedPosition. A tap moves the selection, redraws the old and new
 * chips, then reports to the listener. Selection is kept by position, not by category, and the
 * list is used as given with no update method.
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
import com.weldenor.app.models.Category;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

/**
 * Single-selection row of IPTV category names, like SeasonChipAdapter. selectedPosition starts
 * at 0, matching the callers, which preselect the first category.
 */
public class CategoryChipAdapter extends RecyclerView.Adapter<CategoryChipAdapter.ViewHolder> {

    private Context context;
    private List<Category> categories;
    private OnCategoryClickListener listener;
    /**
     * The selection is an index, not a category. If the list changes, the same index stays
     * highlighted.
     */
    private int selectedPosition = 0;

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category, int position);
    }

    public CategoryChipAdapter(Context context, List<Category> categories, OnCategoryClickListener listener) {
        this.context = context;
        // Must not be null, because getItemCount calls size() on it directly.
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.categoryName.setText(category.getCategoryName());

        // Set selection state
        MaterialCardView mcv = holder.categoryCard;
        // Both branches set background, text color and stroke, so a recycled chip never keeps the
        // other state's look.
        if (position == selectedPosition) {
            mcv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.categoryName.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            mcv.setStrokeWidth(0);
        } else {
            mcv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_secondary));
            holder.categoryName.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            mcv.setStrokeWidth(2);
        }

        // The holder is passed rather than the bound position, so the click reads the row's
        // position at tap time.
        holder.itemView.setOnClickListener(v -> onCategorySelected(holder, category));
    }

    private void onCategorySelected(ViewHolder holder, Category category) {
        // Update selection
        int previousSelected = selectedPosition;
        selectedPosition = holder.getAdapterPosition();

        // Both rows are redrawn, so the old chip loses its highlight and the new one gains it.
        // Tapping the already selected chip redraws that chip twice and still calls the listener.
        notifyItemChanged(previousSelected);
        notifyItemChanged(selectedPosition);

        if (listener != null) {
            // The listener receives the newly selected position.
            listener.onCategoryClick(category, selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView categoryCard;
        TextView categoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryCard = itemView.findViewById(R.id.category_chip_card);
            categoryName = itemView.findViewById(R.id.category_chip_name);
        }
    }
}
