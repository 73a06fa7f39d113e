/*
 * Feeds a RecyclerView slider whose pages follow sliderOrder, each id looked up in the slider item
 * map. With more than two entries the adapter reports Integer.MAX_VALUE items and maps every
 * position back with a modulo, so the slider scrolls as an endless loop. It also remembers the
 * holder that last started a video, so starting another one unbinds the earlier one, and it
 * forwards play and stop events to an optional VideoPlaybackListener.
 */
package com.quarito.promo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashMap;

class SliderAdapter extends RecyclerView.Adapter<SliderItemViewHolder> {
    private static final String TAG = "SliderAdapter";

    private final FragmentActivity context;
    @NonNull
    private final HashMap<String, SliderItem> sliderItems;

    @NonNull
    private final String[] sliderOrder;

    @Nullable
    private VideoPlaybackListener videoPlaybackListener;

    @Nullable
    private SliderItemViewHolder lastPlayedItem;

    public SliderAdapter(FragmentActivity context, @NonNull HashMap<String, SliderItem> sliderItems, @NonNull String[] sliderOrder) {
        this.sliderItems = sliderItems;
        this.sliderOrder = sliderOrder;
        this.context = context;
    }

    @Override
    public SliderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SliderItemViewHolder(context, this, parent);
    }

    @Override
    public void onBindViewHolder(SliderItemViewHolder holder, int pos) {
        // The modulo folds the large virtual position onto the real order; e.g. with 3 entries,
        // position 7 gives index 1. getItemCount returns 0 for an empty order, so no bind reaches
        // this division then.
        String appId = sliderOrder[pos % getActualCount()];
        SliderItem item = sliderItems.get(appId);
        L.d(TAG, "position: " + pos + "; actualCount: " + getActualCount() + ";\npos%actCount="
                + pos % getActualCount() + ";\nsliderOder[pos%actCount]=" + appId +
                ";\nsliderItms[sliderOrder[pos%count]]= \n" + item);

        // report an order entry without a matching slider item
        if(item == null) {
            // The whole map and order are logged and reported together, so a mismatch between them
            // can be traced from a single report.
            StringBuilder builder = new StringBuilder();
            builder.append("HashMap<String, SliderItem> = \n")
                    .append(sliderItems.toString()).append("\n")
                    .append("String[] sliderOrder=")
                    .append(Arrays.toString(sliderOrder));

            String details = builder.toString();
            L.e(TAG, details);
            Throwable t = new Throwable("SliderItem is null, - perhaps something is with order");
            Promo.getInstance().getReporter().report(details, t);
            // The page is hidden and left unbound, so it shows no earlier item and takes no tap.
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        // Reset to visible because a recycled holder may have been hidden by an earlier missing
        // item.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.bind(item, appId);
    }

    @Override
    public void onViewRecycled (SliderItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any video on the page leaving the screen and returns it to the preview.
        holder.unbind();
    }

    @Override
    public int getItemCount() {
        int actualCount = getActualCount();
        // One or two entries give a plain finite list; e.g. 2 entries give 2 pages, 3 give
        // Integer.MAX_VALUE.
        return actualCount > 2 ? Integer.MAX_VALUE : actualCount;
    }

    private int getActualCount() {
        return sliderOrder.length;
    }

    void onVideoPlayStarted(SliderItemViewHolder sliderItemViewHolder) {
        if(videoPlaybackListener != null) {
            videoPlaybackListener.onPlaybackStarted();
        }

        // Unbinding the earlier holder stops its video and shows its preview again, so only one
        // slider video plays at a time.
        if(lastPlayedItem != null) {
            lastPlayedItem.unbind();
        }

        lastPlayedItem = sliderItemViewHolder;
    }

    void onVideoPlayStopped() {
        if(videoPlaybackListener != null) {
            videoPlaybackListener.onPlaybackStopped();
        }
    }

    public void setVideoPlaybackListener(@Nullable VideoPlaybackListener videoPlaybackListener) {
        this.videoPlaybackListener = videoPlaybackListener;
    }

    /**
     * Called by the host when it pauses: stops the holder that last started a video and tells the
     * listener. lastPlayedItem is kept afterwards, so a later pause stops that holder again.
     */
    public void onPause() {
        if(lastPlayedItem != null) {
            lastPlayedItem.stop();
            if(videoPlaybackListener != null) {
                videoPlaybackListener.onPlaybackStopped();
            }
        }
    }
}
