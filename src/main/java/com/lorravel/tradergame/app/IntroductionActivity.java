/*
 * Shows a four-page introduction once. A private preference flag records that it was finished, and
 * it is written through the final button. Later launches skip the pages and forward straight to
 * GameActivity. Each page is an IntroFragment that inflates one layout, and the layout id is kept
 * in the fragment arguments.
 */
package com.lorravel.tradergame.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButton;
import com.matthewtamlin.sliding_intro_screen_library.core.IntroActivity;
import com.lorravel.tradergame.app.analytics.TrackerUtils;

import java.util.ArrayList;
import java.util.Collection;

public class IntroductionActivity extends IntroActivity {

    public static final String PREF_NAME = "intro_pref";
    public static final String INTRO_WAS_SHOWN_PREF = "intro_was_shown_pref";

    /**
     * Returns false until the final button's behaviour has stored the flag under
     * INTRO_WAS_SHOWN_PREF.
     */
    public static boolean wasIntroScreenShown(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return pref.getBoolean(INTRO_WAS_SHOWN_PREF, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intro was already completed, go straight to the game and close the intro.
        if (wasIntroScreenShown(this)) {
            // This skip path puts no start time on the intent, unlike the final button path.
            startActivity(getNextActivityIntent());
            finish();
        }
    }

    @Override
    protected Collection<Fragment> generatePages(Bundle savedInstanceState) {
        // Pages appear in this order: points, the sell action, the take action, then the table.
        ArrayList<Fragment> pages = new ArrayList<>();

        pages.add(IntroFragment.withLayout(R.layout.intro_points));

        pages.add(IntroFragment.withLayout(R.layout.intro_action_sell));
        pages.add(IntroFragment.withLayout(R.layout.intro_action_take));

        pages.add(IntroFragment.withLayout(R.layout.intro_table));

        return pages;
    }


    @SuppressLint("CommitPrefEdits")
    @Override
    protected IntroButton.Behaviour generateFinalButtonBehaviour() {
        Intent newGameIntent = getNextActivityIntent();

        // Marks the intent that GameActivity later hands to TrackerUtils.recordTotalLoadTime.
        TrackerUtils.putStartTime(newGameIntent);

        // The edit is handed over uncommitted, together with the intent, to the final button's
        // behaviour.
        SharedPreferences.Editor edit = getSharedPreferences(PREF_NAME, MODE_PRIVATE)
                .edit()
                .putBoolean(INTRO_WAS_SHOWN_PREF, true);

        return new IntroButton.ProgressToNextActivity(newGameIntent, edit);
    }

    public Intent getNextActivityIntent() {
        return new Intent(this, GameActivity.class);
    }

    public static class IntroFragment extends Fragment {
        private static final String ARG_LAYOUT_ID = "layout_id";

        /**
         * Set in withLayout and read again from the arguments in onCreate, so a recreated fragment
         * still knows its layout.
         */
        private int rootViewId;

        /**
         * The layout id also goes in the arguments, which come back with a fragment that the
         * system recreates after the process was killed. setRetainInstance keeps this instance, and
         * the field, across configuration changes.
         */
        static IntroFragment withLayout(int layoutId) {
            IntroFragment fragment = new IntroFragment();
            fragment.rootViewId = layoutId;
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_LAYOUT_ID, layoutId);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            // Requires the arguments set by withLayout, so fragments must be made through that
            // factory.
            rootViewId = getArguments().getInt(ARG_LAYOUT_ID);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            // attachToRoot is false because the fragment's container adds the returned view
            // itself.
            return inflater.inflate(rootViewId, container, /* attachToRoot= */false);
        }
    }
}
