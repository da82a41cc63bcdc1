/*
 * Checks the launcher screen: its orientation, which menu cards are shown before and after
 * sign-in, folding of the multiplayer card, dimming of the online buttons when offline, and the
 * intro. The intro is shown before the first single-player game and skipped afterwards, and it
 * survives being rebuilt from saved state.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LandingTest extends AppTestBase {

    /**
     * For each id, asserts that its view is VISIBLE exactly when shown is true.
     */
    private static void assertShown(Landing landing, boolean shown, int... ids) {
        for (int id : ids) {
            assertEquals(shown, landing.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void startShowsTheMenuAndFoldsTheMultiplayerCard() throws Exception {
        Landing landing = launch();
        // Orientation is read from the manifest's activity info, not from the current
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landing.getPackageManager()
                .getActivityInfo(landing.getComponentName(), 0).screenOrientation);
        assertShown(landing, true, R.id.button_single_player, R.id.button_other,
                R.id.cardView_sign_in);
        assertShown(landing, false, R.id.cardView_multiplayer, R.id.cardView_highscores);

        landing.findViewById(R.id.sign_in_button).performClick();
        // Sign-in completes through work posted to the main looper, so the looper is run before
        // the cards are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(landing, true, R.id.cardView_multiplayer, R.id.cardView_highscores,
                R.id.button_multiplayer_general);
        assertShown(landing, false, R.id.cardView_sign_in, R.id.multiplayer_holder);

        // Opening multiplayer replaces the general button with its holder; a tap on the root view
        // folds it back.
        landing.findViewById(R.id.button_multiplayer_general).performClick();
        assertShown(landing, true, R.id.multiplayer_holder, R.id.button_new_multi,
                R.id.button_invites);
        assertShown(landing, false, R.id.button_multiplayer_general);
        landing.findViewById(R.id.root_view).performClick();
        assertShown(landing, true, R.id.button_multiplayer_general);
        assertShown(landing, false, R.id.multiplayer_holder);
    }

    @Test
    public void offlineTheOnlineButtonsAreDimmed() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Landing landing = launch();
        for (int id : new int[] {R.id.button_new_multi, R.id.button_invites, R.id.sign_in_button}) {
            // The online buttons are dimmed to alpha 0.6 while single player stays at full alpha.
            assertEquals(0.6f, landing.findViewById(id).getAlpha(), 0.001f);
        }
        assertEquals(1f, landing.findViewById(R.id.button_single_player).getAlpha(), 0.001f);
    }

    @Test
    public void firstSinglePlayerGameGoesThroughTheIntroOnce() {
        // No intro flag is set here, so the first single-player tap must lead to the intro.
        Landing landing = launch();
        landing.findViewById(R.id.button_single_player).performClick();
        IntroductionActivity intro = follow(landing, IntroductionActivity.class);
        ViewGroup root = intro.findViewById(android.R.id.content);
        // Four pages. Each is read from the first child of the content root's first child and
        // advanced by its second child, a button. The shown flag stays false until the last tap.
        for (int page = 0; page < 4; page++) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup holder = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
            assertTrue(((TextView) holder.getChildAt(0)).length() > 0);
            assertFalse(IntroductionActivity.wasIntroScreenShown(intro));
            ((Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).performClick();
        }
        // The last tap stores the flag, finishes the intro and opens the game.
        assertTrue(IntroductionActivity.wasIntroScreenShown(intro));
        assertTrue(intro.isFinishing());
        follow(intro, GameActivity.class);

        // With the flag stored, single player goes straight to the game.
        landing.findViewById(R.id.button_single_player).performClick();
        follow(landing, GameActivity.class);

        // started once more after it was completed, the intro closes and opens the game
        IntroductionActivity again = start(IntroductionActivity.class, new Intent());
        // An intro started directly after completion finishes at once and forwards to the game.
        assertTrue(again.isFinishing());
        follow(again, GameActivity.class);
    }

    @Test
    public void introRestoredAfterItsProcessWasKilledShowsItsPage() {
        ActivityController<IntroductionActivity> intro =
                Robolectric.buildActivity(IntroductionActivity.class).setup();
        Bundle saved = new Bundle();
        // Saves the state and destroys the screen, as the system does before killing its process.
        intro.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<IntroductionActivity> restored =
                Robolectric.buildActivity(IntroductionActivity.class).setup(saved);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) restored.get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).length() > 0);
        restored.close();
    }
}
