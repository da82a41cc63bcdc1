/*
 * Settings screen hosting a preference fragment with three entries: sign out of Google Play Games,
 * open the rules, and open a purchase link in a browser. The fragment is added only on first
 * creation; after recreation the FragmentManager restores it. The sign-out entry shares the helper
 * that MainApp holds for Landing, so a sign-out here shows on Landing when it resumes.
 */
package com.lorravel.tradergame.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.android.gms.analytics.Tracker;
import com.lorravel.tradergame.app.analytics.MetricName;
import com.lorravel.tradergame.app.analytics.TrackerUtils;
import com.lorravel.tradergame.app.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsActivity extends Activity {

    private static final Logger logger = LoggerFactory.getLogger(Utils.getTagFor(SettingsActivity.class));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_fragment_holder);
        // A saved state means the restored fragment is already present, so adding another would
        // stack two copies.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment()).commit();
        }
    }

    /**
     * Preference screen with sign-out, rules and purchase link entries.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The same helper instance that Landing uses, created here if no screen has asked for
            // it yet.
            final GameHelper gameHelper = MainApp.getGameHelper(getActivity());

            Preference signOutPreference = findPreference(getString(R.string.pref_key_sign_out));
            // The enabled state is read once at creation, so the click handler checks sign-in
            // again before acting.
            signOutPreference.setEnabled(gameHelper.isSignedIn());
            signOutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (gameHelper.isSignedIn()) {
                        Tracker tracker = MainApp.getTracker(getActivity());
                        tracker.send(TrackerUtils.newEvent(MetricName.googlePlay, MetricName.signOut));
                        gameHelper.signOut();
                        // Disabled right away so the entry can't be used again. Landing re-reads
                        // sign-in state in onResume.
                        preference.setEnabled(false);
                    }
                    // Returning true marks the click as handled in every case, even when no
                    // sign-out happened.
                    return true;
                }
            });

            Preference rulesPreference = findPreference(getString(R.string.pref_key_rules));
            rulesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent rulesIntent = new Intent(getActivity(), RulesActivity.class);
                    startActivity(rulesIntent);
                    return true;
                }
            });

            Preference amazonLinkPreference = findPreference(getString(R.string.pref_key_amazon_purchase));
            amazonLinkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The URL is logged and sent as the analytics event label before the browser
                    // is opened with ACTION_VIEW.
                    String url = AmazonReference.getAmazonLink(getActivity());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    logger.debug("Opening link to [" + url + "].");
                    Tracker tracker = MainApp.getTracker(getActivity());
                    tracker.send(TrackerUtils.newEvent(MetricName.amazonReference, MetricName.reference, url));
                    startActivity(intent);
                    return true;
                }
            });
        }
    }
}
