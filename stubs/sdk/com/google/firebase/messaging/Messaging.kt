// Stand-in for the Firebase Messaging Kotlin extension `Firebase.messaging` (firebase-messaging).
package com.google.firebase.messaging

import com.google.firebase.Firebase

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
