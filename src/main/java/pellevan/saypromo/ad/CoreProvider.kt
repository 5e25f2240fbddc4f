/*
 * Exposes the Base64 helper, debug reporter, URL fetcher and request context together.
 */
package pellevan.saypromo.ad

import pellevan.shared.manager.Base64Manager

internal interface CoreProvider {
    val base64Manager: Base64Manager

    val debugReporter: DebugReporter

    val urlSource: UrlFetcher

    val requestContext: RequestContext
}
