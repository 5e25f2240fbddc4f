// Stand-in for Firebase Analytics' FirebaseAnalytics (firebase-analytics). Logged events (name and
// a copy of their params), the user id and user properties are kept in static members for tests;
// the app instance id is a random id made once per install, kept in the app's SharedPreferences and
// handed out through a Task that completes on the main looper.
// Callers hand it no Context (the real SDK gets one at app start), so it uses the running app's.
package com.google.firebase.analytics;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its params (null when none were given). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    public static volatile String userId;

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance() {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Context context = ActivityThread.currentApplication();
                SharedPreferences preferences = context.getSharedPreferences("stub_firebase_analytics", Context.MODE_PRIVATE);
                String id = preferences.getString("app_instance_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    preferences.edit().putString("app_instance_id", id).apply();
                }
                source.setResult(id);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
