/*
 * Styles the activity's action bar when it has one. AvaActionBar sets the background and the title
 * colour from colour strings, while navDrawerBarSetTitle changes only the title text. Both return
 * quietly when the activity has no action bar.
 */
package com.synotro.amateurvoetbalapp.utils.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Paints the action bar in the club's colours and sets its title.
 */
public class ActionbarConfig {

    public static void AvaActionBar(Activity activity, String primaryColor, String secondaryColor, String title, boolean homeAsUp) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else, so a malformed colour string fails here.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(primaryColor)));
        SpannableString coloredTitle = new SpannableString(title);
        // The span covers the whole title, from 0 to its length, so every character takes the
        // secondary colour.
        coloredTitle.setSpan(new ForegroundColorSpan(Color.parseColor(secondaryColor)), 0, title.length(), 0);
        actionBar.setTitle(coloredTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void navDrawerBarSetTitle(Activity activity, String title) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setTitle(title);
        }
    }
}
