package com.matthewtamlin.sliding_intro_screen_library.buttons;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for the sliding intro screen library's intro button (not served by any registry): only
 * the behaviours the app hands to its intro screen.
 */
public final class IntroButton {
    private IntroButton() {
    }

    /**
     * What a press of the intro screen's button does.
     */
    public interface Behaviour {
        void run(Activity introActivity);
    }

    /**
     * Commits the editor, starts the next activity and closes the intro.
     */
    public static class ProgressToNextActivity implements Behaviour {
        private final Intent nextActivity;
        private final SharedPreferences.Editor editor;

        public ProgressToNextActivity(Intent nextActivity, SharedPreferences.Editor editor) {
            this.nextActivity = nextActivity;
            this.editor = editor;
        }

        @Override
        public void run(Activity introActivity) {
            if (editor != null) {
                editor.commit();
            }
            introActivity.startActivity(nextActivity);
            introActivity.finish();
        }
    }
}
