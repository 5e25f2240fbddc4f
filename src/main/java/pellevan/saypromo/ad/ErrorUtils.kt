/*
 * Helpers that turn an exception chain into a one-line message and that detect out-of-space disk
 * errors anywhere in a cause chain.
 */
package pellevan.saypromo.ad

import android.system.ErrnoException
import android.system.OsConstants
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.trimOrNullIfBlank
import java.io.IOException

internal fun Throwable.toErrorMessage(): String {
    // For RuntimeException("a") caused by an IllegalStateException with no message, this yields
    // RuntimeException: a | IllegalStateException.
    return StringBuilder().appendErrorChain(first = true, this).toString()
}

// Rethrows as NoSpace if any cause in the chain reports a full disk, otherwise rethrows this.
internal fun Throwable.throwIfNoSpace() {
    var current: Throwable? = this

    while (current != null) {
        if (current.isNoSpaceError()) {
            // Wraps the outermost throwable, not the cause that matched, so the full chain is
            // kept.
            throw SayPromoThrowable.NoSpace(this)
        }
        current = current.cause
    }

    throw this
}

private fun Throwable.isNoSpaceError(): Boolean {
    // ErrnoException is matched by its errno; IOException is matched only by case-insensitive
    // message text, so a message containing no space left matches.
    return when (val self = this) {
        is ErrnoException -> self.errno == OsConstants.ENOSPC
        is IOException -> self.message?.contains("ENOSPC", ignoreCase = true) == true
                || self.message?.contains("No space", ignoreCase = true) == true
        else -> false
    }
}

internal fun StringBuilder.appendErrorChain(
    first: Boolean,
    e: Throwable,
): StringBuilder {
    if (!first) append(" | ")

    append(e.javaClass.name.substringAfterLast("."))

    val msg = e.message?.trimOrNullIfBlank()
    if (msg != null) {
        append(": ").append(msg)
    }

    val cause = e.cause
    return if (cause != null) {
        appendErrorChain(false, cause)
    } else {
        this
    }
}
