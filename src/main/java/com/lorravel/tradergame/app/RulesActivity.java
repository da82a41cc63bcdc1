package com.lorravel.tradergame.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the rules of the game as scrollable text. Opened from the settings screen.
 */
public class RulesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView rules = new TextView(this);
        rules.setText(R.string.rules_text);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        rules.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(rules);
        setContentView(scrollView);
    }
}
