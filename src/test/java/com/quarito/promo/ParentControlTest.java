/*
 * Robolectric tests of the parent gate that guards leaving for a store. A tap on a slider or icon
 * item opens ParentControlDialog. Entering its puzzle digits in order dismisses it, starts the
 * store intent and posts a click. A wrong order keeps it open, and exit closes it without opening
 * anything. The static helpers are shared with SliderVideoTest.
 */
package com.quarito.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ParentControlTest extends StubTestBase {

    /** The laid-out slider page that shows the item of that name. */
    static View sliderPage(PromoScreenActivity activity, String name) {
        // Only laid-out children are searched, so the named item must be on screen. A missing one
        // fails with AssertionError rather than returning null.
        for (int i = 0; i < activity.slider.getChildCount(); i++) {
            View page = activity.slider.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.slider_text)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no slider page shows " + name);
    }

    static ParentControlDialog openedDialog(PromoScreenActivity activity) {
        // Fragment transactions run on the main looper, so it is idled before the lookup. Null
        // here means the dialog is gone, which the tests use to check that it closed.
        shadowOf(Looper.getMainLooper()).idle();
        return (ParentControlDialog) activity.getSupportFragmentManager().findFragmentByTag(ParentControlDialog.TAG);
    }

    private static void tap(ParentControlDialog dialog, List<Integer> digits) {
        for (int digit : digits) {
            // Digit d is the grid's child at index d - 1, so digit 3 taps the third cell. The
            // looper is idled afterwards so that work posted by the taps runs before the asserts.
            dialog.grid.getChildAt(digit - 1).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sliderTapThenRightDigitsPostsClickAndOpensMarket() {
        PromoScreenActivity activity = showScreen();
        sliderPage(activity, "Bravo").findViewById(R.id.slider_icon).performClick();
        ParentControlDialog dialog = openedDialog(activity);
        assertNotNull(dialog);
        // The puzzle holds three digits, and the hint spells them out as words, in puzzle order,
        // through hint_format.
        assertEquals(3, dialog.puzzle.size());
        assertEquals(activity.getString(R.string.hint_format, wordFor(activity, dialog.puzzle.get(0)),
                wordFor(activity, dialog.puzzle.get(1)), wordFor(activity, dialog.puzzle.get(2))), dialog.hint.getText().toString());

        tap(dialog, dialog.puzzle);
        assertNull(openedDialog(activity));
        // The right entry starts a VIEW intent on the market URI of the tapped item's package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.bravo", market.getDataString());
        // The click is posted off the main thread, so the test waits for it. The body carries an
        // empty aid, and target_type is slider for a slider tap.
        await(() -> stub.posts.stream().anyMatch(p -> p.startsWith("click ")));
        assertEquals("click application_id=" + HOST_APP_ID + "&aid=&uuid=" + AdSettings.getInstance(app).getUuid()
                + "&version=1&target_application_id=com.example.bravo&target_type=slider",
                stub.posts.stream().filter(p -> p.startsWith("click ")).findFirst().get());
    }

    private static String wordFor(PromoScreenActivity activity, int digit) {
        int[] words = {R.string.one, R.string.two, R.string.three, R.string.four, R.string.five,
                R.string.six, R.string.seven, R.string.eight, R.string.nine};
        // Digits run from 1 to 9, so digit d maps to words[d - 1].
        return activity.getString(words[digit - 1]);
    }

    @Test
    public void iconTapOpensGateWrongOrderKeepsItOpenAndExitClosesIt() {
        PromoScreenActivity activity = showScreen();
        activity.gridOfFoxSheep.getChildAt(0).performClick();
        ParentControlDialog dialog = openedDialog(activity);
        assertNotNull(dialog);

        // The reversed puzzle is the wrong entry. After it, the dialog must still be added with
        // three digits, no cell left selected and no activity started.
        List<Integer> wrong = new ArrayList<>(dialog.puzzle);
        Collections.reverse(wrong);
        tap(dialog, wrong);
        assertTrue(dialog.isAdded());
        assertEquals(3, dialog.puzzle.size());
        for (int i = 0; i < dialog.grid.getChildCount(); i++) {
            assertFalse(dialog.grid.getChildAt(i).isSelected());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Exit closes the gate without starting an activity or posting a click.
        dialog.root.findViewById(R.id.exit_button).performClick();
        assertNull(openedDialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(stub.posts.stream().noneMatch(p -> p.startsWith("click ")));
    }

    @Test
    public void storeUrlWithoutPackageIsOpenedItselfAndReported() {
        PromoScreenActivity activity = showScreen();
        List<Throwable> reported = collectReports();
        // Called directly with an https store URL. After the right digits, the started intent
        // carries that URL itself, and exactly one ActivityNotFoundException reaches the reporter.
        ParentControlDialog.confirmAndOpenURI(activity.getSupportFragmentManager(),
                "https://store.example/apps/echo", "com.example.echo", ClickSource.ICON);
        ParentControlDialog dialog = openedDialog(activity);
        tap(dialog, dialog.puzzle);

        assertEquals("https://store.example/apps/echo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof ActivityNotFoundException);
    }
}
