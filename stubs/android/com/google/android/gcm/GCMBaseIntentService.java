// Stand-in for the GCM client library's GCMBaseIntentService (not served by any registry): passes
// received GCM intents to the subclass's callbacks; it does no registration and holds no wake lock.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An intent service that sorts GCM broadcasts: a message ({@link #ACTION_RECEIVE}) goes to
 * {@link #onMessage}; a registration result ({@link #ACTION_REGISTRATION}) goes to
 * {@link #onRegistered}, {@link #onUnregistered} or {@link #onError} according to its extras
 * {@code registration_id}, {@code unregistered} and {@code error}. Other intents are ignored.
 * Callbacks run on the service's worker thread and get the application context.
 */
@SuppressWarnings("deprecation")
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }

    /** A message arrived; its payload is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration or unregistration failed with {@code errorId}. */
    protected abstract void onError(Context context, String errorId);

    /** The device was registered under {@code registrationId}. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The device was unregistered; {@code registrationId} is the former id. */
    protected abstract void onUnregistered(Context context, String registrationId);
}
