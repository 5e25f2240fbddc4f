/*
 * NetworkClientImpl sends every call through execute, which copies the shared OkHttpClient with
 * the given timeout, runs the request synchronously and returns the open response body as an okio
 * Source. get and post hand that stream back unread, so the caller must read and close it.
 * requestBytes and requestString post JSON, then read the whole body and close it through use. An
 * IOException from the transport and a status outside 200..299 both end in NetworkError, so
 * callers catch one type.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Source
import okio.buffer
import pellevan.saykit.util.NetworkError
import pellevan.shared.util.timeouts

/**
 * HTTP for SayKit's servers. Every call blocks, so call it off the main thread; it throws
 * NetworkError when the server cannot be reached or answers with an error status.
 */
internal interface NetworkClient {
    fun get(url: HttpUrl, timeout: Duration): Source
    fun post(url: HttpUrl, timeout: Duration, json: String): Source
    fun requestBytes(url: HttpUrl, timeout: Duration, json: String): ByteArray
    fun requestString(url: HttpUrl, timeout: Duration, json: String): String

    interface Dependencies {
        val okHttpClient: OkHttpClient
    }
}

internal class NetworkClientImpl(
    dependencies: NetworkClient.Dependencies,
) : NetworkClient, NetworkClient.Dependencies by dependencies {
    override fun get(url: HttpUrl, timeout: Duration): Source = execute(Request.Builder().url(url).build(), timeout)

    override fun post(url: HttpUrl, timeout: Duration, json: String): Source =
        execute(Request.Builder().url(url).post(json.toRequestBody("application/json".toMediaType())).build(), timeout)

    override fun requestBytes(url: HttpUrl, timeout: Duration, json: String): ByteArray =
        post(url, timeout, json).buffer().use { it.readByteArray() }

    override fun requestString(url: HttpUrl, timeout: Duration, json: String): String =
        post(url, timeout, json).buffer().use { it.readUtf8() }

    private fun execute(request: Request, timeout: Duration): Source {
        val response = try {
            // newBuilder shares the client's connection pool and dispatcher, so a timeout per call
            // opens no new pool.
            okHttpClient.newBuilder().timeouts(timeout).build().newCall(request).execute()
        } catch (e: java.io.IOException) {
            throw NetworkError("${request.method} ${request.url} failed", e)
        }
        if (!response.isSuccessful) {
            // Closing the response before the throw releases its connection; nothing else would
            // close it on this path.
            response.close()
            throw NetworkError("${request.method} ${request.url} answered ${response.code}")
        }
        // The response stays open from here, and whoever reads the Source closes it.
        return response.body!!.source()
    }
}
