/*
 * Robolectric tests of PromoButton in a plain host activity. They check that the first load calls
 * hello and every later request carries the stored uuid and language. They also check that the
 * flipper holds the served items, flips every five seconds and refills from cache when the server
 * is down, and that a tap opens PromoScreenActivity only while the button is clickable.
 */
package com.quarito.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PromoButtonTest extends StubTestBase {

    /** Puts a PromoButton in the host activity's layout at onCreate, as a host app does, and starts it. */
    private PromoButton startButton(ActivityController<Activity> host) {
        // The activity is created first so the button gets an activity context, and the content
        // view is set before start and resume, as in a host's onCreate.
        PromoButton button = new PromoButton(host.create().get());
        host.get().setContentView(button);
        host.start().resume().visible();
        // Robolectric attaches the view without telling it that its window is visible.
        button.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // start() begins loading, and the adapter is set asynchronously, so the helper waits until
        // the flipper has one.
        button.start();
        await(() -> button.flipper.getAdapter() != null);
        return button;
    }

    private static long timeOfNextFlip(PromoButton button) {
        int shown = button.flipper.getDisplayedChild();
        // Advances the main looper in 100 ms steps, at most 100 steps (10 s), until the shown
        // child changes. With flips every 5 s, two calls differ by about 5000 ms.
        for (int i = 0; i < 100 && button.flipper.getDisplayedChild() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return SystemClock.uptimeMillis();
    }

    @Test
    public void firstLoadCallsHelloAndLaterRequestsSendItsUuid() {
        Promo.getInstance().setLanguageCode("de");
        startButton(Robolectric.buildActivity(Activity.class));

        String uuid = AdSettings.getInstance(app).getUuid();
        assertNotNull(uuid);
        // The first request is hello, which yields the uuid. Every later request, starting with
        // button for the host app id, must carry that uuid and the language set before start.
        assertTrue(stub.requests.get(0).startsWith("/api/v2.2/hello"));
        assertTrue(stub.requests.get(1), stub.requests.get(1).startsWith("/api/v2.2/button?appId=" + HOST_APP_ID));
        for (String request : stub.requests.subList(1, stub.requests.size())) {
            assertTrue(request, request.contains("uuid=" + uuid) && request.contains("language=de"));
        }
    }

    @Test
    public void fillsFlipperWithServedItemsFlipsAtTimerAndFallsBackToCache() {
        PromoButton button = startButton(Robolectric.buildActivity(Activity.class));

        // Two served items give two pages. Which one shows first is not fixed, so either name is
        // accepted.
        assertEquals(2, button.flipper.getAdapter().getCount());
        TextView label = (TextView) button.flipper.getCurrentView().findViewById(R.id.promo_button_label);
        String shown = label.getText().toString();
        assertTrue(shown, shown.equals("Alpha") || shown.equals("Bravo"));
        ImageView image = (ImageView) button.flipper.getCurrentView().findViewById(R.id.promo_button_image);
        // A width of 16 shows that the served image bytes were decoded into the drawable.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(button.flipper.isFlipping());
        // The flips come TIMER (5) seconds apart.
        long first = timeOfNextFlip(button);
        long second = timeOfNextFlip(button);
        // The 100 ms tolerance matches the idling step in timeOfNextFlip.
        assertEquals(5000, second - first, 100);
        button.stop();

        // With the server stopped, a new button must still get both items from what the first load
        // cached.
        stub.stop();
        PromoButton cached = startButton(Robolectric.buildActivity(Activity.class));
        assertEquals(2, cached.flipper.getAdapter().getCount());
    }

    @Test
    public void clickOpensPromoScreenOnlyWhenClickable() {
        PromoButton button = startButton(Robolectric.buildActivity(Activity.class));
        Activity activity = (Activity) button.getContext();

        button.setClickable(false);
        // clickReceiver takes the tap. While the button is not clickable the tap starts nothing;
        // once it is clickable, the tap starts PromoScreenActivity.
        button.clickReceiver.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        button.setClickable(true);
        button.clickReceiver.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoScreenActivity.class.getName(), started.getComponent().getClassName());
    }
}
