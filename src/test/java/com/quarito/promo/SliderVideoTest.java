/*
 * Robolectric tests of video on slider pages. The carousel steps on its own, and only some pages
 * show a play button. Playing shows the video with the served URI and holds the carousel until
 * stop, and pausing the activity hides the video. A tap on a playing video returns the page to its
 * preview and opens the parent gate for that item.
 */
package com.quarito.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SliderVideoTest extends StubTestBase {

    /** How far the slider has moved after the carousel's 6 s step has had time to come. */
    private static int scrollAfterSevenSeconds(PromoScreenActivity activity) {
        // Reads the horizontal offset before and after idling the main looper 7 s, one second past
        // the 6 s step, so a non-zero result means the carousel moved.
        int before = activity.slider.computeHorizontalScrollOffset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return activity.slider.computeHorizontalScrollOffset() - before;
    }

    @Test
    public void playShowsVideoAndPausesCarouselUntilStopOrLeaving() {
        ActivityController<PromoScreenActivity> controller = Robolectric.buildActivity(PromoScreenActivity.class).setup();
        PromoScreenActivity activity = controller.get();
        await(() -> activity.carouselContainer != null);
        assertNotEquals(0, scrollAfterSevenSeconds(activity));
        // After destroy followed by start, the carousel must move again.
        activity.carouselContainer.destroy();
        activity.carouselContainer.start();
        assertNotEquals(0, scrollAfterSevenSeconds(activity));

        View page = ParentControlTest.sliderPage(activity, "Alpha");
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        // Charlie's play button is invisible, while Alpha's is visible.
        assertEquals(View.INVISIBLE, ParentControlTest.sliderPage(activity, "Charlie").findViewById(R.id.play).getVisibility());
        page.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.preview_layout).getVisibility());
        TextureVideoView video = (TextureVideoView) page.findViewById(R.id.video);
        // The video is given the item's served video URL.
        assertEquals("https://video.example/alpha.mp4", shadowOf(video).getVideoURIString());
        // While the video plays, the carousel does not move.
        assertEquals(0, scrollAfterSevenSeconds(activity));

        // stop_replay returns the page to its preview and lets the carousel move again.
        page.findViewById(R.id.stop_replay).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.preview_layout).getVisibility());
        assertNotEquals(0, scrollAfterSevenSeconds(activity));

        // The page is looked up again because the carousel has moved since the last lookup.
        View playing = ParentControlTest.sliderPage(activity, "Alpha");
        playing.findViewById(R.id.play).performClick();
        // Pausing the activity hides the playing video's layout.
        controller.pause();
        assertEquals(View.INVISIBLE, playing.findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void tapOnPlayingVideoOpensGateForThatItem() {
        PromoScreenActivity activity = showScreen();
        View page = ParentControlTest.sliderPage(activity, "Alpha");
        page.findViewById(R.id.play).performClick();
        // A tap on the playing video returns the page to its preview and opens the gate with the
        // item's package as the id argument.
        page.findViewById(R.id.videoClickReceiver).performClick();

        assertEquals(View.VISIBLE, page.findViewById(R.id.preview_layout).getVisibility());
        ParentControlDialog dialog = ParentControlTest.openedDialog(activity);
        assertNotNull(dialog);
        assertEquals("com.example.alpha", dialog.getArguments().getString("id"));
    }
}
