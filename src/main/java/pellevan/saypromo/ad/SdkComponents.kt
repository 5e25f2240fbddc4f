/*
 * Exposes file storage, the debug reporter, URL fetching, the wall clock and a time-difference
 * helper.
 */
package pellevan.saypromo.ad

import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal interface SdkComponents {
    val fileCache: Storage

    val debugReporter: DebugReporter

    val urlSource: UrlFetcher

    val currentDuration: CurrentDuration

    val timeDiffer: TimeDiffer
}
