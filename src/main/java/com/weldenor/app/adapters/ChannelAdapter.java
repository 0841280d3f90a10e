/*
 * Binds Channel objects to RecyclerView rows and chooses the row layout from mode when holders are
 * built. Each bound row shows the channel's localized name and a Glide-loaded logo. Its click
 * calls openChannel, which starts PlayerActivity with the stream and ids. updateChannels swaps in
 * a copy of a new list and redraws every row.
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
import com.weldenor.app.PlayerActivity;
import com.weldenor.app.R;
import com.weldenor.app.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel logos with names; mode 1 is the horizontal home row, mode 0 the grid. A tap opens
 * PlayerActivity with the channel's stream.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private Context context;
    private List<Channel> channels;
    private boolean isArabic;
    private int mode;

    public ChannelAdapter(Context context, List<Channel> channels, boolean isArabic, int mode) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount always works. A non-null list is kept
        // by reference.
        this.channels = channels != null ? channels : new ArrayList<>();
        this.isArabic = isArabic;
        this.mode = mode;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any mode other than 1 uses the grid layout.
        int layout = mode == 1 ? R.layout.item_channel_horizontal : R.layout.item_channel;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);

        // The language choice is fixed at construction and passed to Channel for each row.
        holder.channelName.setText(channel.getLocalizedName(isArabic));

        // The placeholder shows while the logo loads, and bein_logo replaces it if loading fails.
        Glide.with(context)
                .load(channel.getImage())
                .placeholder(R.drawable.shimmer_placeholder)
                .error(R.drawable.bein_logo)
                .into(holder.channelImage);

        // The lambda captures this bind's channel. Rebinding replaces it, so a recycled row opens
        // the channel it currently shows.
        holder.itemView.setOnClickListener(v -> openChannel(channel));
    }

    private void openChannel(Channel channel) {
        // The same extras SliderAdapter sends for a channel.
        Intent intent = new Intent(context, PlayerActivity.class);
        // The name is computed again with the same flag, so it matches the row text.
        intent.putExtra("channel_name", channel.getLocalizedName(isArabic));
        intent.putExtra("stream_url", channel.getStreamUrl());
        intent.putExtra("stream_type", channel.getStreamType());
        intent.putExtra("channel_id", channel.getId());
        intent.putExtra("category_id", channel.getCategoryId());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * The list is copied, so callers may pass the list they refill in place.
     */
    public void updateChannels(List<Channel> newChannels) {
        this.channels = newChannels != null ? new ArrayList<>(newChannels) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView channelImage;
        TextView channelName;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            channelImage = itemView.findViewById(R.id.channel_image);
            channelName = itemView.findViewById(R.id.channel_name);
        }
    }
}
