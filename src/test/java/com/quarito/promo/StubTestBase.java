package com.quarito.promo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quarito.promo.stub.PromoServerStub;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the promo server stand-in and sets the library up as a host app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    static final String HOST_APP_ID = "com.host.app";

    PromoServerStub stub;
    Application app;

    @Before
    public void setUpPromo() throws Exception {
        // AdSettings is kept for the process; each test's Application starts it anew, as a new process would.
        Field settings = AdSettings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        stub = PromoServerStub.start(0, Paths.get("stubs/content"));
        app = RuntimeEnvironment.getApplication();
        Promo.init(app, HOST_APP_ID);
        Promo.getInstance().setApiEndpoint(stub.endpoint());
    }

    @After
    public void stopStub() {
        stub.stop();
        Promo.clearInstance();
        L.setLogEnabled(false);
    }

    /** Sets a host ErrorReporter that keeps what it receives. */
    static List<Throwable> collectReports() {
        List<Throwable> reported = new ArrayList<>();
        Promo.getInstance().setErrorReporter(new ErrorReporter() {
            @Override
            public void report(String message, Throwable throwable) {
                reported.add(throwable);
            }

            @Override
            public void report(Throwable throwable) {
                reported.add(throwable);
            }
        });
        return reported;
    }

    PromoScreenActivity showScreen() {
        PromoScreenActivity activity = Robolectric.buildActivity(PromoScreenActivity.class).setup().get();
        await(() -> activity.carouselContainer != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, while the io threads do their work. */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
