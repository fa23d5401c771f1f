/*
 * Drives one cold start: it builds MainActivity, waits until it starts another activity, and
 * prints the stored session. It then builds that next activity from the same intent and prints its
 * visible text. print walks the view tree depth first, showing each visible TextView's text, or
 * its hint in brackets when the text is empty, and skipping hidden branches whole.
 */
package com.synotro.amateurvoetbalapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command: runs the app from MainActivity against the API stand-in and prints what the
 * screens show. The normal test run leaves it out; start it by name (see README).
 */
public class StartApp extends AppTestBase {

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden parent hides its whole subtree, so returning here skips all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too, so they print here under their own class
            // names. An empty field with no hint prints as [null].
            System.out.println(indent + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the output is a flat list in child order
            // rather than an indented tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The next screen is asked for asynchronously, so the looper is idled until an intent is
        // queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        System.out.println("Session stored: " + prefs.getString("com.synotro.amateurvoetbalapp.session", ""));
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity takes it off
        // the queue.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class is read from the intent's component, so whichever screen MainActivity chose is
        // built, with that intent as its start intent.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        print("MainActivity opened " + screen.getSimpleName(), Robolectric.buildActivity(screen, next).setup().get());
    }
}
