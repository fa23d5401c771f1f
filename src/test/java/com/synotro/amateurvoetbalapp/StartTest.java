/*
 * Checks a first run against a new server. MainActivity must store a session whose JSON has a
 * token, store club settings that hold primary_app_color, and open LoginEmailActivity. The
 * preferences are compared as raw JSON text, so only the presence of each field is checked.
 */
package com.synotro.amateurvoetbalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synotro.amateurvoetbalapp.activities.LoginEmailActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void freshStartRegistersDeviceStoresSettingsAndOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginEmailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getString("com.synotro.amateurvoetbalapp.session", "").contains("token"));
        assertTrue(prefs.getString("com.synotro.amateurvoetballapp.club.settings", "").contains("primary_app_color"));
    }
}
