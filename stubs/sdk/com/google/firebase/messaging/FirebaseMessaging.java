// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging). The registration
// token is a random token made once per install, kept in the app's SharedPreferences and handed out
// through a Task that completes on the main looper. No server is contacted.
// Callers hand it no Context (the real SDK gets one at app start), so it uses the running app's.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Context context = ActivityThread.currentApplication();
                SharedPreferences preferences = context.getSharedPreferences("stub_firebase_messaging", Context.MODE_PRIVATE);
                String token = preferences.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                    preferences.edit().putString("token", token).apply();
                }
                source.setResult(token);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
