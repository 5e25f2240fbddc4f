// Stand-in for the Firebase Analytics Kotlin extension `Firebase.analytics` (firebase-analytics).
package com.google.firebase.analytics

import com.google.firebase.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance()
