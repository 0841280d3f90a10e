package com.weldenor.app.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.AdapterDialogClickListener;
import com.weldenor.app.R;
import com.weldenor.app.models.Server;

import java.util.List;

/**
 * Server picker for a dialog. The row whose URL equals currentServerUrl is highlighted and cannot
 * be clicked.
 */
public class ServerDialogAdapter extends RecyclerView.Adapter<ServerDialogAdapter.ViewHolder> {

    private final List<Server> servers;
    private final String currentServerUrl; // To highlight the currently playing server
    private final OnServerClickListener listener;

    /**
     * Callback interface for handling server selection.
     */
    public interface OnServerClickListener {
        void onServerClick(Server server);
    }

    /**
     * Constructor for the adapter.
     * @param servers The list of servers to display.
     * @param currentServerUrl The URL of the server currently being played (can be null).
     * @param listener Listener to handle click events.
     */
    public ServerDialogAdapter(List<Server> servers, String currentServerUrl, OnServerClickListener listener) {
        // The list is held as given, so changes to it show only after the caller notifies the
        // adapter.
        this.servers = servers;
        this.currentServerUrl = currentServerUrl;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the item layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Server server = servers.get(position);

        // Set server name
        holder.serverName.setText(server.getName());

        // Set server type
        String typeLabel = getTypeLabel(server.getType());
        holder.serverType.setText(typeLabel);
        holder.serverType.setVisibility(View.VISIBLE);

        // Check if this is the currently playing server
        boolean isCurrentServer = server.getUrl().equals(currentServerUrl);

        // equals is called on the server's URL, so a null currentServerUrl simply leaves no row
        // marked as current.
        if (isCurrentServer) {
            // Show playing indicator for current server
            holder.playingIndicator.setVisibility(View.VISIBLE);

            // Set background color for current server
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Context.getColor needs API 23 (M); older devices fall back to the deprecated
                // Resources.getColor.
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getColor(R.color.channel_selected_bg));
                holder.serverName.setTextColor(holder.itemView.getContext().getColor(R.color.colorPrimary));
            } else {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.channel_selected_bg));
                holder.serverName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
            }
        } else {
            // Hide indicator for non-current servers
            holder.playingIndicator.setVisibility(View.GONE);

            // Reset to default appearance
            TypedValue outValue = new TypedValue();
            // Other rows get the theme's selectableItemBackground back. This clears a highlight a
            // recycled holder may carry from the current server's row.
            holder.itemView.getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            holder.itemView.setBackgroundResource(outValue.resourceId);
        }

        // Set click listener for the item view
        holder.itemView.setOnClickListener(new AdapterDialogClickListener(this, isCurrentServer, server, 2));
    }

    /**
     * Reached through AdapterDialogClickListener (action 2) when a row is tapped.
     */
    public static void invokeServerClick(ServerDialogAdapter adapter, boolean isCurrentServer, Server server, View v) {
        // Tapping the current server does nothing, which avoids reloading the stream already
        // playing.
        if (adapter.listener != null && !isCurrentServer) {
            adapter.listener.onServerClick(server);
        }
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Converts server type string to a human-readable label.
     */
    private String getTypeLabel(String type) {
        // Matching ignores case. "hls" and "m3u8" share one label, and unknown types are
        // upper-cased, so "dash" shows as "DASH".
        switch (type.toLowerCase()) {
            case "youtube":
                return "YouTube";
            case "hls":
            case "m3u8":
                return "HLS";
            case "embed":
                return "Embed";
            case "browser":
                return "Browser";
            default:
                return type.toUpperCase();
        }
    }

    /**
     * ViewHolder for server dialog item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView serverName;
        TextView serverType;
        ImageView playingIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            serverName = itemView.findViewById(R.id.server_name);
            serverType = itemView.findViewById(R.id.server_type);
            playingIndicator = itemView.findViewById(R.id.playing_indicator);
        }
    }
}
