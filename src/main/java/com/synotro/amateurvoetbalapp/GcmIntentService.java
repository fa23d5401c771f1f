/*
 * Turns the JSON in an intent's "message" extra into a Message on the service's worker thread,
 * then hands it to the single static listener on the main thread. Registering a listener replaces
 * the previous one, and when none is set the message is dropped.
 */
package com.synotro.amateurvoetbalapp;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.api.model.Message;

/**
 * Receives pushed chat messages and hands them to the open live chat. The push delivery itself is
 * a stand-in: a push is an intent to this service whose "message" extra holds the message JSON.
 */
public class GcmIntentService extends IntentService {

    public interface OnMessageReceived {
        void onMessage(Message item);
    }

    /**
     * Static, so the screen that registers and the service instance the system creates share it;
     * it is read when the post runs, not when the message is parsed.
     */
    private static OnMessageReceived sListener;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static void setOnMessageReceivedListener(OnMessageReceived listener) {
        sListener = listener;
    }

    public static void removeOnMessageReceivedListener() {
        sListener = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the extra is missing, Gson returns null, and that null is still passed on to the
        // listener.
        final Message message = new Gson().fromJson(intent.getStringExtra("message"), Message.class);
        // The listener updates views, so it runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onMessage(message);
                }
            }
        });
    }
}
