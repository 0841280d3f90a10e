/*
 * Binds a list of Category objects to RecyclerView rows. The row layout is chosen from mode when
 * holders are created. Each bound row gets a localized name, a Glide-loaded image and a click that
 * starts ChannelsActivity with the category id and the name shown. updateCategories replaces the
 * whole list and redraws every row.
 */
package com.weldenor.app.adapters;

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
import com.weldenor.app.ChannelsActivity;
import com.weldenor.app.R;
import com.weldenor.app.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend categories with image and name; mode 1 is the horizontal home row, mode 0 the grid. A
 * tap opens ChannelsActivity for the category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    private List<Category> categories;
    private boolean isArabic;
    private int mode;

    public CategoryAdapter(Context context, List<Category> categories, boolean isArabic, int mode) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount always works. A non-null list is kept
        // by reference.
        this.categories = categories != null ? categories : new ArrayList<>();
        this.isArabic = isArabic;
        this.mode = mode;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any mode other than 1 uses the grid layout.
        int layout = mode == 1 ? R.layout.item_category_horizontal : R.layout.item_category;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        String name = getLocalizedName(category);

        holder.categoryName.setText(name);

        // The placeholder shows while the image loads, and bein_logo replaces it if loading fails.
        Glide.with(context)
                .load(category.getImage())
                .placeholder(R.drawable.shimmer_placeholder)
                .error(R.drawable.bein_logo)
                .into(holder.categoryImage);

        // The lambda captures this bind's category and name. Rebinding replaces it, so a recycled
        // row opens the category it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ChannelsActivity.class);
            intent.putExtra("category_id", category.getId());
            // The extra carries the name after fallback, the same text the row displays.
            intent.putExtra("category_name", name);
            context.startActivity(intent);
        });
    }

    // An empty name in the chosen language falls back to the other one.
    private String getLocalizedName(Category category) {
        String first = isArabic ? category.getNameAr() : category.getName();
        String other = isArabic ? category.getName() : category.getNameAr();
        // For example, with isArabic true, a null nameAr and a name of "Sports", this returns
        // "Sports". When both are missing, the other value is returned as it is, even if null.
        return first != null && !first.isEmpty() ? first : other;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The list is copied, so callers may pass the list they refill in place.
     */
    public void updateCategories(List<Category> newCategories) {
        // A null list becomes an empty one.
        this.categories = newCategories != null ? new ArrayList<>(newCategories) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView categoryName;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.category_image);
            categoryName = itemView.findViewById(R.id.category_name);
        }
    }
}
