/*
 * Reads an okio Source fully into memory, as bytes or as UTF-8 text. The suspend variants call
 * checkIsActive between chunks.
 */
package pellevan.saykit.util

import kotlin.io.use
import kotlin.text.Charsets
import okio.Buffer
import okio.Source
import okio.buffer
import pellevan.shared.util.checkIsActive

@Deprecated(message = "Use suspendReadUtf8StringSafety")
internal fun Source.readUtf8StringSafety(): String = buffer().use { it.readUtf8() }

/**
 * The outer use closes the source even when a read throws or the coroutine is cancelled.
 */
internal suspend fun Source.suspendReadBytesSafety(): ByteArray = use { source ->
    Buffer().apply {
        use {
            var count: Long
            do {
                checkIsActive()
                // Each pass moves up to 8192 bytes; read returns -1 at end of stream, which ends
                // the loop.
                count = source.read(sink = this, byteCount = BUFFER_SIZE)
            } while (count > 0L)
        }
    }
}.readByteArray()

internal suspend fun Source.suspendReadUtf8StringSafety(): String = suspendReadBytesSafety().toString(Charsets.UTF_8)

private const val BUFFER_SIZE: Long = 8192L
