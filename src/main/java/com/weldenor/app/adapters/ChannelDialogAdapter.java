package com.weldenor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldenor.app.AdapterDialogClickListener;
import com.weldenor.app.R;
import com.weldenor.app.models.Channel;

import java.util.List;

/**
 * Channel picker for a dialog, like ServerDialogAdapter. The row whose id equals currentChannelId
 * is highlighted and cannot be clicked.
 */
public class ChannelDialogAdapter extends RecyclerView.Adapter<ChannelDialogAdapter.ViewHolder> {

    private final List<Channel> channels;
    private final int currentChannelId; // To highlight the currently playing channel
    private final boolean isArabic;
    private final OnChannelClickListener listener;

    /**
     * Callback interface for handling channel selection.
     */
    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
    }

    public ChannelDialogAdapter(List<Channel> channels, int currentChannelId, boolean isArabic, OnChannelClickListener listener) {
        this.channels = channels;
        this.currentChannelId = currentChannelId;
        this.isArabic = isArabic;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel channel = channels.get(position);

        holder.channelName.setText(channel.getLocalizedName(isArabic));

        Glide.with(holder.itemView.getContext())
                .load(channel.getImage())
                .placeholder(R.drawable.shimmer_placeholder)
                .error(R.drawable.bein_logo)
                .into(holder.channelLogo);

        // Check if this is the currently playing channel
        boolean isCurrentChannel = channel.getId() == currentChannelId;

        if (isCurrentChannel) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.channel_selected_bg));
            holder.channelName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
        } else {
            holder.playingIndicator.setVisibility(View.GONE);
            holder.channelName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_primary));

            // Other rows get the theme's selectableItemBackground back, clearing a highlight a
            // recycled holder may carry from the current channel's row.
            android.util.TypedValue outValue = new android.util.TypedValue();
            holder.itemView.getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            holder.itemView.setBackgroundResource(outValue.resourceId);
        }

        // Action 1 of AdapterDialogClickListener reaches onChannelDialogClick.
        holder.itemView.setOnClickListener(new AdapterDialogClickListener(this, isCurrentChannel, channel, 1));
    }

    /**
     * Row click: tapping the current channel does nothing, which avoids reloading the stream
     * already playing.
     */
    public static void onChannelDialogClick(ChannelDialogAdapter adapter, boolean isCurrent, Channel channel, View view) {
        if (adapter.listener != null && !isCurrent) {
            adapter.listener.onChannelClick(channel);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * ViewHolder for channel dialog item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView channelLogo;
        TextView channelName;
        ImageView playingIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            channelName = itemView.findViewById(R.id.channel_name);
            playingIndicator = itemView.findViewById(R.id.playing_indicator);
        }
    }
}
