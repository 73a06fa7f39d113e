/*
 * One slider page that shows a preview image and title and, on request, swaps them for an inline
 * video. A tap on the preview or the title opens the item's store link through
 * ParentControlDialog. The play button starts the video and reports to the adapter, which unbinds
 * the page that played before. The stop button or the tap layer over the video ends playback.
 * refreshState switches between the preview layout and the video layout, and stop, unbind and
 * completion each return the page to IDLE.
 */
package com.quarito.promo;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

class SliderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View previewLayout;
    private final View videoLayout;
    private final ImageView preview;
    private final ImageView previewPlay;
    private final ImageView stopReplay;
    private final TextView title;
    private final TextureVideoView video;

    private final SliderAdapter adapter;
    private final FragmentActivity context;

    @Nullable
    private SliderItem currentItem;

    @Nullable
    private String currentAppId;

    public SliderItemViewHolder(FragmentActivity context, SliderAdapter sliderAdapter, ViewGroup viewGroup) {
        // Inflated against the parent without attaching to it, as a RecyclerView requires, so the
        // parent still supplies the layout params.
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.slider_item, viewGroup, false));

        this.context = context;
        adapter = sliderAdapter;

        previewLayout = itemView.findViewById(R.id.preview_layout);
        videoLayout = itemView.findViewById(R.id.video_layout);
        preview = itemView.findViewById(R.id.slider_icon);
        title = itemView.findViewById(R.id.slider_text);
        previewPlay = itemView.findViewById(R.id.play);
        stopReplay = itemView.findViewById(R.id.stop_replay);
        View videoClickReceiver = itemView.findViewById(R.id.videoClickReceiver);
        video = videoLayout.findViewById(R.id.video);

        preview.setOnClickListener(this);
        title.setOnClickListener(this);
        previewPlay.setOnClickListener(this);
        stopReplay.setOnClickListener(this);
        video.setOnClickListener(this);
        // The tap layer over the video has its own id, so onClick can tell a tap on a playing
        // video apart from the stop button.
        videoClickReceiver.setOnClickListener(this);
    }

    void bind(SliderItem item, String appId) {
        this.currentItem = item;
        this.currentAppId = appId;
        // Each bind starts in the preview state, so a recycled holder that was playing does not
        // show its old video layout.
        refreshState(ViewState.IDLE);

        title.setText(item.name);
        // An empty or missing image clears the preview, so a recycled holder shows no earlier item's
        // image.
        if(item.image != null && item.image.length != 0) {
            // The bytes are decoded into a drawable using this view's resources for density.
            BitmapDrawable bmp = new BitmapDrawable(itemView.getResources(), new ByteArrayInputStream(item.image));
            preview.setImageDrawable(bmp);
        } else {
            preview.setImageDrawable(null);
        }

        if(TextUtils.isEmpty(item.videoUrl)) {
            // hide play button
            previewPlay.setVisibility(View.INVISIBLE);
        } else {
            previewPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.slider_icon || id == R.id.slider_text) {
            openStore();
        } else if (id == R.id.play) {
            // The play button is hidden when there is no video URL, but this check also covers a
            // tap before any bind.
            if(currentItem != null && !TextUtils.isEmpty(currentItem.videoUrl)) {
                playVideo();
            }
        } else if (id == R.id.stop_replay) {
            stop();
        } else if (id == R.id.videoClickReceiver) {
            // Stopping first resets the video and tells the adapter before the store dialog opens.
            stop();
            openStore();
        }
    }

    void stop() {
        // Any exception from stopPlayback is only logged, so suspend, the adapter notice and the
        // reset to IDLE still run.
        try {
            video.stopPlayback();
        } catch (Exception e) {
            L.e("Stopped media player in unitialized state");
        }
        video.suspend();
        adapter.onVideoPlayStopped();

        refreshState(ViewState.IDLE);
    }

    void unbind() {
        // Unlike stop, this does not notify the adapter, so the adapter's onVideoPlayStarted can
        // call it on the earlier holder without sending a stop event.
        if(video.isPlaying()) {
            video.stopPlayback();
        }

        refreshState(ViewState.IDLE);
    }

    private void playVideo() {
        // The adapter is told first, so it unbinds the page that played before this one takes
        // over.
        adapter.onVideoPlayStarted(this);
        refreshState(ViewState.PLAY_IN_PROGRESS);

        try {
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Called when the MediaPlayer is ready to play
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only here, once the player reports it is ready.
                    video.start();
                }
            });

            // currentItem is non-null here because onClick checks it before calling playVideo.
            video.setVideoURI(Uri.parse(currentItem.videoUrl));
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The adapter is told the video ended, so its listener hears the stop even
                    // when the user did nothing.
                    adapter.onVideoPlayStopped();
                    refreshState(ViewState.IDLE);
                }
            });

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {//after error occurred it calls onCompletion also

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // not handled here, so the completion listener resets the view
                    return false;
                }
            });
        } catch (Exception e) {
            L.e("exception playing video", e);
            refreshState(ViewState.IDLE);
        }
    }

    private void openStore() {
        ParentControlDialog.confirmAndOpenURI(context.getSupportFragmentManager(), currentItem.store, currentAppId, ClickSource.SLIDER);
    }

    /**
     * One layout is shown at a time; INVISIBLE keeps the hidden one laid out, so the page size
     * does not change on the swap.
     */
    private void refreshState(ViewState state) {
        switch (state) {
            case IDLE:
                videoLayout.setVisibility(View.INVISIBLE);
                previewLayout.setVisibility(View.VISIBLE);
                break;
            case PLAY_IN_PROGRESS:
                videoLayout.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.INVISIBLE);

        }
    }

    private enum ViewState {
        IDLE,
        PLAY_IN_PROGRESS
    }
}
