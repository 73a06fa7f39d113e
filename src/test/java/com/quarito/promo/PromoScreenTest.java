/*
 * Robolectric tests of PromoScreenActivity against the screen served by stub. The slider and both
 * icon grids follow the order from screen/order. A rotation reuses the loaded screen, and apps
 * installed on the device are left out. Without the server the cached screen is shown, and without
 * a cache the activity finishes with a toast. Impressions are posted unless tracking is off, and
 * load failures and order entries without an item are reported. Log tags are also checked.
 */
package com.quarito.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarito.promo.stub.PromoServerStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

public class PromoScreenTest extends StubTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The names that the slider's laid-out pages show, each checked against order[position % size]. */
    private static void assertSliderFollows(PromoScreenActivity activity, String... order) {
        SnappingRecyclerView slider = activity.slider;
        // Fails on an empty slider, so the loop below cannot pass without checking anything.
        assertTrue(slider.getChildCount() > 0);
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            String name = ((TextView) page.findViewById(R.id.slider_text)).getText().toString();
            // The adapter position modulo the order length gives the expected name. With three
            // names, position 4 must show order[1], which holds because the slider repeats its
            // items.
            assertEquals(order[slider.getChildAdapterPosition(page) % order.length], name);
        }
    }

    private static List<String> iconNames(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.icon_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsServedSliderAndGridsInTheirOrders() {
        PromoScreenActivity activity = showScreen();

        // With the three served slider items the adapter reports Integer.MAX_VALUE. With two
        // items, as in leavesOutAppsInstalledOnTheDevice, it reports 2.
        assertEquals(Integer.MAX_VALUE, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.slider.getVisibility());
        assertSliderFollows(activity, "Charlie", "Alpha", "Bravo");
        assertEquals(List.of("Echo", "Delta"), iconNames(activity.gridOfFoxSheep));
        assertEquals(List.of("Golf", "Foxtrot"), iconNames(activity.gridOfBubl));
        // The order comes from a screen/order request. The last request is printed if none
        // matches.
        assertTrue(stub.requests.get(stub.requests.size() - 1), stub.requests.stream().anyMatch(r -> r.startsWith("/api/v2.2/screen/order?")));
    }

    @Test
    public void rotationReusesTheLoadedScreenAndBackLeaves() {
        ActivityController<PromoScreenActivity> controller = Robolectric.buildActivity(PromoScreenActivity.class).setup();
        // setup() runs the activity up to resumed, but loading ends asynchronously. A set
        // carouselContainer means the screen was bound.
        await(() -> controller.get().carouselContainer != null);
        // Counts screen requests so the test can check that the rotation adds none.
        long screenRequests = stub.requests.stream().filter(r -> r.contains("/screen")).count();

        // recreate() builds a new instance as a configuration change does. It must show the same
        // slider order at once.
        PromoScreenActivity rotated = controller.recreate().get();
        assertNotNull(rotated.carouselContainer);
        assertSliderFollows(rotated, "Charlie", "Alpha", "Bravo");
        assertEquals(screenRequests, stub.requests.stream().filter(r -> r.contains("/screen")).count());

        // The back view finishes the activity.
        rotated.findViewById(R.id.back).performClick();
        assertTrue(rotated.isFinishing());
    }

    @Test
    public void rotationWhileLoadingLoadsOnceIntoTheNewActivity() {
        List<Runnable> held = new ArrayList<>();
        // IO work is captured instead of run, so the load stays pending across the recreate.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(held::add));
        PromoScreenActivity rotated = Robolectric.buildActivity(PromoScreenActivity.class).setup().recreate().get();
        RxJavaHooks.reset();
        // Only one load was queued for both instances, and running it must bind the screen to the
        // recreated one.
        assertEquals(1, held.size());
        held.get(0).run();
        await(() -> rotated.carouselContainer != null);
    }

    @Test
    public void leavesOutAppsInstalledOnTheDevice() {
        // Alpha is a slider item and Echo an icon item. Installing both leaves two slider items,
        // so the count is 2 rather than Integer.MAX_VALUE, and one icon.
        for (String installed : new String[] {"com.example.alpha", "com.example.echo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        PromoScreenActivity activity = showScreen();

        assertEquals(2, activity.adapter.getItemCount());
        assertSliderFollows(activity, "Charlie", "Bravo");
        assertEquals(List.of("Delta"), iconNames(activity.gridOfFoxSheep));
    }

    @Test
    public void showsCachedScreenWithoutServerAndFinishesWithoutCache() {
        showScreen();
        // After one load succeeds, the server is stopped so that the next screen must come from
        // cache.
        stub.stop();
        PromoScreenActivity cached = showScreen();
        // The cache holds the screen as served, before screen/order was applied.
        assertSliderFollows(cached, "Alpha", "Bravo", "Charlie");

        // With the cached file removed and no server, the activity finishes and toasts
        // indefinite_error.
        app.deleteFile("screen.plist");
        PromoScreenActivity failed = Robolectric.buildActivity(PromoScreenActivity.class).setup().get();
        await(failed::isFinishing);
        assertEquals(app.getString(R.string.indefinite_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postsImpressionToTheSetEndpointOnceShownUnlessTrackingIsOff() {
        showScreen();
        // The impression is posted asynchronously, so the test waits for the first post. Its body
        // has an empty aid and carries platform and language.
        await(() -> !stub.posts.isEmpty());
        String uuid = AdSettings.getInstance(app).getUuid();
        assertEquals("impression application_id=" + HOST_APP_ID + "&aid=&uuid=" + uuid
                + "&version=1&platform=android&language=en", stub.posts.get(0));

        // With tracking off, a second showing adds no post, so the count stays at 1.
        Promo.getInstance().setTrackingEnabled(false);
        showScreen();
        assertEquals(1, stub.posts.size());
    }

    @Test
    public void reportsLoadFailureToTheHostReporter() throws Exception {
        // The stand-in answers hello but has no screen, and nothing is cached.
        stub.stop();
        // Served from an empty folder, the server answers hello but has no screen, and nothing is
        // cached. Exactly one error, whose message mentions the cache, is reported, and the
        // activity finishes.
        stub = PromoServerStub.start(0, folder.getRoot().toPath());
        Promo.getInstance().setApiEndpoint(stub.endpoint());
        List<Throwable> reported = collectReports();
        PromoScreenActivity activity = Robolectric.buildActivity(PromoScreenActivity.class).setup().get();
        await(activity::isFinishing);
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).getMessage(), reported.get(0).getMessage().contains("cache"));

    }

    @Test
    public void orderEntryWithoutItemIsReportedAndHiddenInSliderAndLeftOutOfGrid() throws Exception {
        Path content = folder.getRoot().toPath();
        // The served screen is copied, but the order puts zulu and yankee, which the screen does
        // not hold, ahead of items it does hold.
        Files.copy(Paths.get("stubs/content/screen.plist"), content.resolve("screen.plist"));
        Files.writeString(content.resolve("screen_order.plist"), "<plist version=\"1.0\"><dict><key>SliderOrder</key><array>"
                + "<string>com.example.zulu</string><string>com.example.alpha</string><string>com.example.bravo</string></array>"
                + "<key>IconOrder</key><array><string>com.example.yankee</string><string>com.example.delta</string></array></dict></plist>");
        stub.stop();
        stub = PromoServerStub.start(0, content);
        Promo.getInstance().setApiEndpoint(stub.endpoint());
        List<Throwable> reported = collectReports();
        PromoScreenActivity activity = showScreen();

        // The missing slider item is reported with this exact message.
        assertEquals("SliderItem is null, - perhaps something is with order", reported.get(0).getMessage());
        for (int i = 0; i < activity.slider.getChildCount(); i++) {
            View page = activity.slider.getChildAt(i);
            // Zulu is the first of three order entries, so pages at positions where position % 3
            // == 0 are invisible and the rest stay visible.
            assertEquals(activity.slider.getChildAdapterPosition(page) % 3 == 0 ? View.INVISIBLE : View.VISIBLE, page.getVisibility());
        }
        // Only order entries with an item appear in the grid: yankee is dropped, and Echo, absent
        // from IconOrder, is not shown.
        assertEquals(List.of("Delta"), iconNames(activity.gridOfFoxSheep));
    }

    @Test
    public void logsUnderTheCallingClassName() {
        Promo.getInstance().setLogEnabled(true);
        PromoScreenActivity activity = showScreen();
        // Logged by CarouselContainer's touch listener, an anonymous class.
        activity.slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(ShadowLog.getLogsForTag("CarouselContainer").isEmpty());
        // Library-level logs use the tag Promo, as the impression result line shows. The
        // impression is posted asynchronously, so the test waits for it.
        await(() -> ShadowLog.getLogsForTag("Promo").stream().anyMatch(log -> log.msg.equals("Impression result is success")));
    }
}
