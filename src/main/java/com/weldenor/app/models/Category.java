package com.weldenor.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A category. Backend categories (get_data.php?type=categories) fill id, name, name_ar and image;
 * IPTV categories are built by hand with the String categoryId, categoryName and parentId.
 */
public class Category {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("image")
    private String image;

    // IPTV fields (player_api.php keys category_id, category_name, parent_id)
    private String categoryId;
    private String categoryName;
    private String parentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getImage() {
        return image;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
