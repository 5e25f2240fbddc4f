package pellevan.shared.util

import kotlin.time.Duration
import kotlin.time.toJavaDuration
import okhttp3.OkHttpClient

/** Gives the connect, read, write and whole-call timeouts the same value. */
fun OkHttpClient.Builder.timeouts(timeout: Duration): OkHttpClient.Builder = timeout.toJavaDuration().let {
    connectTimeout(it).readTimeout(it).writeTimeout(it).callTimeout(it)
}
