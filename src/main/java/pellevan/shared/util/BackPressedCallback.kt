package pellevan.shared.util

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedDispatcher

/**
 * Runs onBack for the activity's back gesture: on Android 13 and later through its
 * OnBackInvokedDispatcher, before that when the activity passes on onBackPressed.
 */
class BackPressedCallback(activity: Activity, private val onBack: () -> Unit) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { onBack() }
        }
    }

    fun onBackPressed() = onBack()
}
