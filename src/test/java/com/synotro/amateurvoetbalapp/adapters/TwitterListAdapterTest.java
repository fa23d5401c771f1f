/*
 * Checks that TwitterListAdapter fills each row's date, author and text views from twitter4j
 * Status objects, and that a recycled row is refilled for a new position. The statuses are dynamic
 * proxies, so no twitter4j implementation or network is involved.
 */
package com.synotro.amateurvoetbalapp.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.Status;
import twitter4j.User;

@RunWith(RobolectricTestRunner.class)
public class TwitterListAdapterTest {

    /** A Status as twitter4j hands it over, answering the calls a row makes. */
    private static Status status(String name, String text, Calendar date) {
        // Any User method other than getName and getScreenName answers with the avatar URL string.
        // The screen name is the name lowercased, so the username row reads as the name followed
        // by that lowercased name after an @ in parentheses.
        User user = (User) Proxy.newProxyInstance(User.class.getClassLoader(), new Class<?>[] {User.class}, (proxy, method, args) ->
                method.getName().equals("getName") ? name : method.getName().equals("getScreenName") ? name.toLowerCase() : "http://localhost:8089/avatar.png");
        // Every Status method except getUser and getText answers with the Date, which covers the
        // creation date the row formats. A call expecting any other return type would fail with a
        // ClassCastException from the proxy.
        return (Status) Proxy.newProxyInstance(Status.class.getClassLoader(), new Class<?>[] {Status.class}, (proxy, method, args) ->
                method.getName().equals("getUser") ? user : method.getName().equals("getText") ? text : date.getTime());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowShowsDateNameAndText() {
        TwitterListAdapter adapter = new TwitterListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                status("Jan", "Winst!", new GregorianCalendar(2026, Calendar.DECEMBER, 20, 16, 5)),
                status("Kees", "Gelijk.", new GregorianCalendar(2027, Calendar.JANUARY, 3, 9, 30))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, parent);
        // The expected format is a two-digit day, the month name in full, a four-digit year and a
        // 24-hour time, so an afternoon time such as 16:05 stays as it is.
        assertEquals("20 December 2026 16:05", text(first, R.id.row_twitter_textview_date));
        assertEquals("Jan (@jan)", text(first, R.id.row_twitter_textview_username));
        assertEquals("Winst!", text(first, R.id.row_twitter_textview_content));
        // Passing the first row as convertView checks that a reused row is overwritten. The second
        // date also shows zero padding: day 3 becomes 03 and 9:30 becomes 09:30.
        View second = adapter.getView(1, first, parent);
        assertEquals("03 January 2027 09:30", text(second, R.id.row_twitter_textview_date));
        assertEquals("Gelijk.", text(second, R.id.row_twitter_textview_content));
    }
}
