// Stand-in for Firebase's Kotlin entry point `com.google.firebase.Firebase` (firebase-common):
// the object that the `Firebase.analytics`, `Firebase.crashlytics` and `Firebase.messaging`
// extension properties hang off.
package com.google.firebase

object Firebase
