/*
 * Reacts to ExoPlayer events for the player screen. Playback state changes drive the activity's
 * loading indicator, and an ended playback is moved back to position zero and prepare is called. A
 * playback error hides the indicator, shows a long toast built from the error's cause, and
 * schedules a PlayerRunnable with code 1 on a Handler two seconds later. The static dispatchRetry
 * leads to retryAfterError, which calls prepare on the player if one still exists. The indicator
 * and the player are fetched through PlayerActivity's static accessors on each use, so the
 * listener keeps only the activity reference.
 */
package com.weldenor.app;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

class PlayerStateListener implements Player.Listener {
    final PlayerActivity activity;

    public PlayerStateListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The raw state int is logged before the switch, so a value outside the four cases still
        // appears in the log.
        Log.d("PlayerActivity", "Playback state: " + state);

        // Idle leaves the indicator as it is.
        switch (state) {
            case Player.STATE_IDLE:
                Log.d("PlayerActivity", "Player idle");
                break;
            // Buffering is reported on first load and again whenever the stream stalls, so the
            // indicator can be shown and hidden many times during one session.
            case Player.STATE_BUFFERING:
                // Show loading when buffering
                PlayerActivity.getLoadingIndicator(this.activity).setVisibility(View.VISIBLE);
                Log.d("PlayerActivity", "Buffering...");
                break;
            // Ready hides the indicator whether or not playback is set to start, so a loaded but
            // paused stream shows no indicator either.
            case Player.STATE_READY:
                // Hide loading when ready
                PlayerActivity.getLoadingIndicator(this.activity).setVisibility(View.GONE);
                Log.d("PlayerActivity", "Ready to play");
                break;
            case Player.STATE_ENDED:
                // For live streams, this shouldn't happen
                // But if it does, hide loading
                PlayerActivity.getLoadingIndicator(this.activity).setVisibility(View.GONE);
                Log.d("PlayerActivity", "Playback ended - This shouldn't happen for live streams");

                // Try to restart the playback
                if (PlayerActivity.getPlayer(this.activity) != null) {
                    PlayerActivity.getPlayer(this.activity).seekTo(0L);
                    PlayerActivity.getPlayer(this.activity).prepare();
                }
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Hide loading indicator on error
        PlayerActivity.getLoadingIndicator(this.activity).setVisibility(View.GONE);

        // Passing the exception as the last argument puts its full stack trace in the log, while
        // the toast shows only messages.
        Log.e("PlayerActivity", "Player error: " + error.getMessage(), error);

        // The toast starts with a fixed Arabic message. When the exception has a cause, ": " and
        // the cause's message are appended; for example, a cause message "timeout" gives the fixed
        // text followed by ": timeout". A cause whose message is null appends the text null,
        // through string concatenation.
        String errorMessage = "خطأ في التشغيل";
        if (error.getCause() != null) {
            errorMessage = errorMessage + ": " + error.getCause().getMessage();
            Log.e("PlayerActivity", "Error cause: " + error.getCause().getMessage());
        }

        Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();

        // Try to reconnect after a delay
        Handler handler = new Handler();
        // The Handler is a local, so this 2000 ms post cannot be removed later from this class.
        // Each error schedules its own post.
        handler.postDelayed(new PlayerRunnable(this, 1), 2000L);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Only logged; the loading indicator follows the playback state, not this flag.
        Log.d("PlayerActivity", "Is playing: " + isPlaying);
    }

    /**
     * From here to the end of the callbacks, each override is final and empty, so a subclass
     * cannot give these events behaviour.
     */
    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onCues(List<Cue> list) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    /**
     * Static entry that runs the private retryAfterError of the given listener.
     */
    public static void dispatchRetry(PlayerStateListener listener) {
        listener.retryAfterError();
    }

    /**
     * After a playback error ExoPlayer leaves the player idle, and prepare is the call that makes
     * it load the current item again. The player is fetched again here because the two-second wait
     * gives the activity time to release or replace it.
     */
    private void retryAfterError() {
        // Try to reconnect
        if (PlayerActivity.getPlayer(this.activity) != null) {
            Log.d("PlayerActivity", "Attempting to reconnect after error...");
            PlayerActivity.getPlayer(this.activity).prepare();
        }
    }
}
