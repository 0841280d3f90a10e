/*
 * Shows promotional slides as a RecyclerView list, each with an optional localized title and an
 * image loaded through Glide, and turns a tap into navigation. A tap goes to handleSliderClick,
 * which prefers the slide's channel id and otherwise falls back to its link. A channel is opened
 * by fetching the channel list through the API client, finding the matching id and launching
 * PlayerActivity with its stream details. Links either open in an external viewer, are parsed as
 * prefixed ids, or produce a short toast.
 */
package com.weldenor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldenor.app.ChannelsActivity;
import com.weldenor.app.PlayerActivity;
import com.weldenor.app.R;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Slider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
    /**
     * The caller's list is kept as given, not copied; it may be null, and getItemCount treats that
     * as empty.
     */
    private List<Slider> sliders;
    private Context context;
    /**
     * Chosen once at construction and used both for slide titles and for the channel name passed
     * to the player.
     */
    private boolean isArabic;

    public SliderAdapter(Context context, List<Slider> sliders, boolean isArabic) {
        this.context = context;
        this.sliders = sliders;
        this.isArabic = isArabic;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        Slider slider = sliders.get(position);

        // Set title
        String title = slider.getLocalizedTitle(isArabic);
        // A missing or empty title hides the view with GONE, so it takes no space, rather than
        // showing a blank label.
        if (title != null && !title.isEmpty()) {
            holder.sliderTitle.setText(title);
            holder.sliderTitle.setVisibility(android.view.View.VISIBLE);
        } else {
            holder.sliderTitle.setVisibility(android.view.View.GONE);
        }

        // Load image with Glide
        String imageUrl = getFullImageUrl(slider.getImage());
        // Glide shows the placeholder while loading and the fallback drawable if the load fails;
        // thumbnail(0.1f) first shows a tenth-size version of the same image.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.shimmer_placeholder)
                .error(R.drawable.bein_sports)
                .centerCrop()
                .thumbnail(0.1f)
                .into(holder.sliderImage);

        // Click
        holder.itemView.setOnClickListener(v -> handleSliderClick(slider, v));
    }

    @Override
    public int getItemCount() {
        return sliders != null ? sliders.size() : 0;
    }

    public void updateSliders(List<Slider> sliders) {
        this.sliders = sliders;
        // Without item ranges, every visible row is rebound after the list is swapped.
        notifyDataSetChanged();
    }

    private String getFullImageUrl(String image) {
        if (image == null || image.isEmpty()) return "";
        // The prefix test also matches https, so any absolute URL is used unchanged.
        if (image.startsWith("http")) {
            return image;
        }
        // Appending "/api/" and then replacing it with "/" ends the base with a single slash; for
        // a server value S with no "/api/" in it, "S/api/" becomes "S/", and an image "img/a.png"
        // becomes "S/img/a.png".
        String base = (System.getProperty("weldenor.server", "https://streams.example") + "/api/").replace("/api/", "/");
        return base + image;
    }

    private void handleSliderClick(Slider slider, android.view.View v) {
        // Open channel if channel_id > 0 (highest priority)
        if (slider.getChannelId() > 0) {
            openChannel(slider.getChannelId());
        }
        // Otherwise open link if present
        else if (slider.getLink() != null && !slider.getLink().isEmpty()) {
            openLink(slider.getLink());
        }
    }

    private void openChannel(int channelId) {
        // Fetches the whole list for the "channels" category with 0 and searches it on the client,
        // because only an id is known here.
        RetrofitClient.getApiService().getChannelsByCategory("channels", 0).enqueue(new Callback<ApiResponse<List<Channel>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Channel>>> call, Response<ApiResponse<List<Channel>>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    Channel targetChannel = null;
                    // Takes the first channel whose id matches; later duplicates are ignored.
                    for (Channel ch : response.body().getData()) {
                        if (ch.getId() == channelId) {
                            targetChannel = ch;
                            break;
                        }
                    }

                    // A channel that is found but has no stream URL gets the same toast as a
                    // channel that is not found at all.
                    if (targetChannel != null && targetChannel.getStreamUrl() != null && !targetChannel.getStreamUrl().isEmpty()) {
                        String channelName = targetChannel.getLocalizedName(isArabic);
                        String streamUrl = targetChannel.getStreamUrl();
                        String streamType = targetChannel.getStreamType();

                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("channel_name", channelName);
                        intent.putExtra("stream_url", streamUrl);
                        intent.putExtra("stream_type", streamType);
                        intent.putExtra("channel_id", channelId);
                        intent.putExtra("category_id", targetChannel.getCategoryId());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "رابط البث غير موجود", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers an HTTP error, an empty body or a body with no data; onFailure below
                    // handles network or parsing failures.
                    Toast.makeText(context, "فشل تحميل معلومات القناة", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
                Toast.makeText(context, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openLink(String link) {
        if (link.startsWith("http://") || link.startsWith("https://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(intent);
        }
        // Handle special link types
        else if (link.startsWith("channel:")) {
            try {
                // replace removes every "channel:" occurrence, so "channel:12" gives 12, while
                // "channel:abc" or "channel: 12" throws and shows the invalid-link toast.
                int channelId = Integer.parseInt(link.replace("channel:", ""));
                openChannel(channelId);
            } catch (NumberFormatException e) {
                Toast.makeText(context, "رابط غير صحيح", Toast.LENGTH_SHORT).show();
            }
        } else if (link.startsWith("category:")) {
            try {
                // Parsed the same way as channel links; a valid id opens ChannelsActivity for that
                // category without any network call.
                int categoryId = Integer.parseInt(link.replace("category:", ""));
                Intent intent = new Intent(context, ChannelsActivity.class);
                intent.putExtra("category_id", categoryId);
                context.startActivity(intent);
            } catch (NumberFormatException e) {
                Toast.makeText(context, "رابط غير صحيح", Toast.LENGTH_SHORT).show();
            }
        } else if (link.startsWith("match:")) {
            // Open match details
            try {
                // The parsed match id is only shown in a toast; no screen is opened.
                int matchId = Integer.parseInt(link.replace("match:", ""));
                Toast.makeText(context, "فتح المباراة: " + matchId, Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                Toast.makeText(context, "رابط غير صحيح", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any link without one of the four handled prefixes falls through to this toast.
            Toast.makeText(context, "نوع الرابط غير مدعوم", Toast.LENGTH_SHORT).show();
        }
    }

    // ViewHolder
    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView sliderImage;
        TextView sliderTitle;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder so that binding does not repeat findViewById.
            sliderImage = itemView.findViewById(R.id.slider_image);
            sliderTitle = itemView.findViewById(R.id.slider_title);
        }
    }
}
