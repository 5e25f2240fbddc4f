// Stand-in for the Firebase Crashlytics Kotlin extension `Firebase.crashlytics` (firebase-crashlytics).
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
