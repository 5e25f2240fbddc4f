/*
 * What DebugReporter gets from SayPromoComponent by delegation: switch, time difference, context
 * and queue.
 */
package pellevan.saypromo.ad

import pellevan.shared.common.TimeDiffer

internal interface DebugDependencies {
    val debugSwitch: DebugSwitch

    val timeDiffer: TimeDiffer

    val requestContext: RequestContext

    val urlQueue: UrlQueue
}
