/*
 * Base for the Robolectric tests. Before each test it starts a new ApiServer and reads the app's
 * preferences and public API key, and after each test it stops the server. DAO answers come in on
 * the main looper, so waitFor keeps idling that looper until a condition holds. Answer records a
 * DAO's reply and await waits for it through that loop; newSession chains the two to get a real
 * session from a device registration.
 */
package com.synotro.amateurvoetbalapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a fresh API stand-in on the port that base_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected SharedPreferences prefs;
    protected String key;

    @Before
    public void startServer() throws Exception {
        // The club's matches are shown in its own time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // A new server for each test, so state changed in one test, such as an expired session,
        // does not carry into the next. stopServer releases it afterwards.
        server = ApiServer.start(8089);
        Context context = RuntimeEnvironment.getApplication();
        // Tests read what the app stored from this preference file, and seed it before the app
        // starts.
        prefs = context.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        // Read from the app's resources, so the tests use the same key as the app.
        key = context.getString(R.string.public_api_key);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds, as answers arrive from the server. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all. A condition that is still false then fails the test with "timed out"
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs whatever is queued on the main looper, which is where the client's
            // callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the server and the client's threads time to progress
                // between checks, so the loop does not spin.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for a second, long enough for answers that the stand-in held back. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Reuses waitFor's loop with a condition that only time can make true, so the looper keeps
        // being idled for the whole second. The ten-second limit is never reached.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A new session, as the app gets one by registering the device. */
    protected Session newSession() {
        Answer<Session> answer = new Answer<Session>();
        // The DAO reads its base URL from the application context. Its answer arrives on the main
        // looper, which await keeps running.
        new DeviceDAO(RuntimeEnvironment.getApplication()).createDevice(new Device(), answer);
        // If the registration failed, the item returned is null.
        return answer.await().item;
    }

    /** Keeps what a DAO answered. */
    public static class Answer<T> extends ResponseHandler<T> {
        public T item;
        public int code;
        /**
         * Set last, after item and code, so once await sees it both fields are filled.
         */
        private boolean done;

        @Override
        public void responseReceived(T item) {
            // TeamDAO answers through the one-argument form. Routing that form here with code 0
            // lets await serve both forms, so a code of 0 means no status was given.
            responseReceived(item, 0);
        }

        @Override
        public void responseReceived(T item, int code) {
            this.item = item;
            this.code = code;
            done = true;
        }

        public Answer<T> await() {
            waitFor(() -> done);
            return this;
        }
    }
}
