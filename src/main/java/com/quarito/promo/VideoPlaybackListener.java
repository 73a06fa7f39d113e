package com.quarito.promo;

/**
 * Told by SliderAdapter when a slider video starts or stops playing.
 */
interface VideoPlaybackListener {

    void onPlaybackStarted();

    void onPlaybackStopped();
}
