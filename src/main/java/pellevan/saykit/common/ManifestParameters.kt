/*
 * Exposes an optional app key and an integer version, read using an Android Context.
 */
package pellevan.saykit.common

import android.content.Context

internal interface ManifestParameters {
    val appKey: String?
    val version: Int

    interface Dependencies {
        val context: Context
    }
}
