/*
 * Fetches a URL with a GET request and returns the response body as a stream. fetch builds the
 * request, and executeRequest runs it through okHttpClient from the dependencies. fetch then
 * accepts only 2xx responses that have a body.
 */
package pellevan.saypromo.ad

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSource

import pellevan.saypromo.SayPromoComponent
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

internal class AdHttpClient(
    dependencies: SayPromoComponent,
): HttpDependencies by dependencies, HttpService {
    override suspend fun fetch(url: HttpUrl): BufferedSource {
        checkIsActive()

        val response = executeRequest(
            Request.Builder()
                .get()
                .url(url)
                .build()
        )

        val body = response.body
        // A 304 or 404 falls outside 200..299, so even a response with a body is closed and
        // reported as Server with its code and message.
        if (body != null && response.code in 200..299) {
            return body.source()
        }

        try {
            // Errors from close are ignored so that the Server error below is the one the caller
            // receives.
            response.close()
        } catch (e: Throwable) {
        }

        throw SayPromoThrowable.Server("Code: ${response.code}, message: ${response.message}")
    }

    private suspend fun executeRequest(request: Request): Response {
        checkIsActive()
        try {
            val call = okHttpClient.newCall(request)
            checkIsActive()
            return call.execute()
        } catch(e: Throwable) {
            // Cancellation propagates. Any other failure, including from okHttpClient, becomes
            // NoInternet.
            e.throwIfCancel()
            throw SayPromoThrowable.NoInternet(e)
        }
    }
}
