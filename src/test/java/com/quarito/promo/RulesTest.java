/*
 * Unit tests of how server data is read. Screen and Button are built from plist-like maps;
 * installed apps are left out, orders are kept and absent keys read as empty. Error, badge and
 * type names are read ignoring case, and unknown ones throw. An error answer falls back to the
 * cached screen, and a failed hello stores no uuid and reports nothing.
 */
package com.quarito.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.quarito.promo.stub.PromoServerStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest extends StubTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Pairs alternate keys and values, so dict("A", 1, "B", 2) gives {A=1, B=2}. An odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, Object> dict(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void contentLeavesOutInstalledAppsKeepsOrderAndReadsAbsentKeysAsEmpty() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);

        // The installed package drops out of both the slider map and SliderOrder. Order entries
        // without an item, com.example.z and com.example.a, stay in order, and "Game" is read as
        // Type.GAME ignoring case.
        Screen screen = new Screen(app, dict("Version", "7",
                "Slider", dict("com.example.installed", dict("Name", "I"), "com.example.other", dict("Name", "O", "Type", "Game")),
                "SliderOrder", new Object[] {"com.example.z", "com.example.installed", "com.example.a"}));
        assertEquals("O", screen.getSlider().get("com.example.other").name);
        assertEquals(1, screen.getSlider().size());
        assertEquals(Type.GAME, screen.getSlider().get("com.example.other").type);
        assertArrayEquals(new String[] {"com.example.z", "com.example.a"}, screen.getSliderOrder());
        // Keys left out of the map read as empty maps and arrays, not as null.
        assertTrue(screen.getIcons().isEmpty() && screen.getPartnerIcons().isEmpty() && screen.getPopupData().isEmpty());
        assertEquals(0, screen.getIconOrder().length + screen.getPartnersIconOrder().length);
        // Screenshots arrive as an array of byte arrays, read back unchanged.
        Screen withPopup = new Screen(app, dict("PopupData", dict("com.example.p", dict("Screenshots", new Object[] {new byte[] {7}}))));
        assertArrayEquals(new byte[] {7}, withPopup.getPopupData().get("com.example.p").screenshots[0]);

        // A Button map without button items or an order still builds, with an empty list and an
        // empty order.
        Button button = new Button(app, dict("Version", "1", "TIMER", 3));
        assertTrue(button.getButtons().isEmpty());
        assertEquals(0, button.getOrder().length);
        // An item's own failure to read passes through as it is.
        assertThrows(IllegalArgumentException.class, () -> new Screen(app, dict("Icons", dict("x", dict("Badge", "gold")))));
    }

    @Test
    public void serverNamesAreReadIgnoringCaseAndUnknownOnesThrow() {
        // ERROR with a null value still marks an error answer. An unknown or missing ERROR name
        // throws IllegalArgumentException.
        assertTrue(ErrorResponse.isErrorResponse(dict("ERROR", null)));
        assertFalse(ErrorResponse.isErrorResponse(dict("Version", "1")));
        assertEquals(ErrorResponse.INVALID_APP_ID, ErrorResponse.from(dict("ERROR", "invalid_app_id")));
        assertThrows(IllegalArgumentException.class, () -> ErrorResponse.from(dict("ERROR", "teapot")));
        assertThrows(IllegalArgumentException.class, () -> ErrorResponse.from(dict()));

        // Badge and Type follow the same rule: null gives null, names match ignoring case and
        // unknown names throw.
        assertNull(Badge.of(null));
        assertEquals(Badge.MINUS50, Badge.of("Minus50"));
        assertThrows(IllegalArgumentException.class, () -> Badge.of("gold"));
        assertNull(Type.of(null));
        assertEquals(Type.APP, Type.of("app"));
        assertThrows(IllegalArgumentException.class, () -> Type.of("movie"));
    }

    @Test
    public void errorAnswerFallsBackToTheCachedScreen() throws Exception {
        Path content = folder.getRoot().toPath();
        Files.copy(Paths.get("stubs/content/screen.plist"), content.resolve("screen.plist"));
        stub.stop();
        stub = PromoServerStub.start(0, content);
        Promo.getInstance().setApiEndpoint(stub.endpoint());
        // The first call succeeds and caches the screen with its three slider entries.
        assertEquals(3, Promo.getInstance().screen().toBlocking().single().getSliderOrder().length);

        // The server now answers with an ERROR map, so screen() must return the cached copy,
        // version 1 with its order.
        Files.writeString(content.resolve("screen.plist"),
                "<plist version=\"1.0\"><dict><key>ERROR</key><string>INTERNAL_ERROR_NO_CONTENT</string></dict></plist>");
        Screen cached = Promo.getInstance().screen().toBlocking().single();
        assertEquals("1", cached.getVersion());
        assertArrayEquals(new String[] {"com.example.alpha", "com.example.bravo", "com.example.charlie"}, cached.getSliderOrder());
    }

    @Test
    public void failedHelloStoresNoUuidAndIsNotReported() {
        // With the server down, button() fails because hello fails. No uuid is stored and nothing
        // reaches the reporter.
        List<Throwable> reported = collectReports();
        stub.stop();

        assertThrows(RuntimeException.class, () -> Promo.getInstance().button().toBlocking().single());
        assertFalse(AdSettings.getInstance(app).hasUuid());
        assertTrue(reported.isEmpty());
    }
}
