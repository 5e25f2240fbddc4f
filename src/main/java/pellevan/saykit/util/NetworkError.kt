package pellevan.saykit.util

import java.io.IOException

/**
 * A SayKit server could not be reached or answered with an error status.
 */
internal class NetworkError(message: String, cause: Throwable? = null) : IOException(message, cause)
