/*
 * Opens the settings screen from the landing screen, signed in or not, and taps its entries to
 * check sign-out, the rules screen and the store link. openSettings stores the activity and its
 * PreferenceFragment in fields, so it has to run before tap or any lookup.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

    private SettingsActivity settings;
    private PreferenceFragment fragment;

    private void openSettings(boolean signedIn) {
        Landing landing = launch();
        if (signedIn) landing.findViewById(R.id.sign_in_button).performClick();
        landing.findViewById(R.id.button_other).performClick();
        settings = follow(landing, SettingsActivity.class);
        // Runs pending main-thread work, so that the fragment can be found by the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicks the list row whose item is this same Preference object, so the fragment's usual click
     * handling runs; with no such row nothing is clicked and the preference is still returned.
     */
    private Preference tap(int key) {
        Preference preference = fragment.findPreference(settings.getString(key));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
        }
        return preference;
    }

    @Test
    public void signOutIsEnabledOnlyWhenSignedIn() {
        openSettings(false);
        assertFalse(fragment.findPreference(settings.getString(R.string.pref_key_sign_out)).isEnabled());
        closeScreens();

        openSettings(true);
        assertTrue(fragment.findPreference(settings.getString(R.string.pref_key_sign_out)).isEnabled());
        // Taps the row here, unlike OnlineSignInTest, which calls the listener directly.
        Preference signOut = tap(R.string.pref_key_sign_out);
        assertFalse(signOut.isEnabled());
        assertFalse(MainApp.getGameHelper(settings).isSignedIn());
    }

    @Test
    public void rulesEntryShowsTheRules() {
        openSettings(false);
        tap(R.string.pref_key_rules);
        RulesActivity rules = follow(settings, RulesActivity.class);
        ScrollView content = (ScrollView) ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(rules.getString(R.string.rules_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void purchaseEntryOpensTheStoreOfTheCountry() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("DE");
        openSettings(false);
        tap(R.string.pref_key_amazon_purchase);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("www.amazon.de", Uri.parse(intent.getDataString()).getHost());
    }
}
