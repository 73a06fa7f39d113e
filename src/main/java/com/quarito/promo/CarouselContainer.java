/*
 * Auto-advances a slider by one item width plus default spacing every six seconds, and stops while
 * the user touches it or a video plays. The step is a self-reposting Runnable on the slider's
 * message queue: pauseScroll removes it and sets isScrollPaused so a tick already running does not
 * repost, and resumeScroll posts it again. Video callbacks and touch events drive the same pause
 * and resume pair, but touches are ignored while a video plays.
 */
package com.quarito.promo;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * This class controls slider (its scrolling)
 */
class CarouselContainer implements VideoPlaybackListener {

	private static final long SCROLL_DELAY = 6000L;

	private final SnappingRecyclerView slider;
	private final Resources resources;

	private boolean isScrollPaused = true;
	private final int itemCount;
	private boolean isDestroyed = false;
	private boolean isVideoPlaying = false;

	public CarouselContainer(SnappingRecyclerView slider, int itemCount) {
		this.slider = slider;
		resources = slider.getResources();
		this.slider.addOnItemTouchListener(touchListener);
		this.itemCount = itemCount;
	}

	public void start() {
		isDestroyed = false;
		resumeScroll();
	}

	public void destroy() {
		pauseScroll();
		isDestroyed = true;
	}

	@Override
	public void onPlaybackStarted() {
		isVideoPlaying = true;
		pauseScroll();
	}

	@Override
	public void onPlaybackStopped() {
		isVideoPlaying = false;
		resumeScroll();
	}

	void pauseScroll() {
		isScrollPaused = true;
		slider.removeCallbacks(carouselScrollAction);
	}

	void resumeScroll() {
		// With fewer than three items nothing is scheduled, and isScrollPaused keeps its previous
		// value.
		if (itemCount < 3) {
			slider.removeCallbacks(carouselScrollAction);
		} else {
			isScrollPaused = false;
			// After destroy() the pause flag is cleared here, but nothing is posted until start()
			// runs.
			if (!isDestroyed) {
				slider.postDelayed(carouselScrollAction, SCROLL_DELAY);
			}
		}
	}

	private final Runnable carouselScrollAction = new Runnable() {
		@Override
		public void run() {
			if (!isScrollPaused) {
				// For example, an item width of 300 px and spacing of 16 px move the slider 316 px
				// per tick.
				final int scrollAmount = resources.getDimensionPixelOffset(R.dimen.slider_item_width)
				                         + resources.getDimensionPixelOffset(R.dimen.spacing_default);
				slider.smoothUserScrollBy(scrollAmount, 0);
				slider.postDelayed(this, SCROLL_DELAY);
			}
		}
	};

	private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			if (!isVideoPlaying) {
				L.e(e.toString());
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pauseScroll();
						break;

					case MotionEvent.ACTION_UP:
						resumeScroll();
						break;

					case MotionEvent.ACTION_SCROLL:
						pauseScroll();
						break;
				}
			}
			// Returning false leaves every event to the RecyclerView and its children; this
			// listener only observes them.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	};
}
