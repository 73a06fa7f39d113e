package com.quarito.promo;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView whose scrolls, once snapping is enabled, come to rest with the nearest item
 * centred.
 */
class SnappingRecyclerView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public SnappingRecyclerView(Context context) {
        super(context);
    }

    public SnappingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnapEnabled(boolean enabled) {
        snapHelper.attachToRecyclerView(enabled ? this : null);
    }

    /**
     * Centres the item nearest to the middle at once.
     */
    public void center() {
        View view = snapHelper.findSnapView(getLayoutManager());
        if (view != null) {
            int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
            scrollBy(distance[0], distance[1]);
        }
    }

    /**
     * A smooth scroll that ends in a snap, as a user's fling does when snapping is enabled.
     */
    public void smoothUserScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy);
    }
}
