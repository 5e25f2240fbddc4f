/*
 * Typed failures the SDK reports, each a Throwable carrying a fixed or caller-supplied message and
 * an optional cause.
 */
package pellevan.saypromo

public abstract class SayPromoThrowable(
    final override val message: String?,
    final override val cause: Throwable?,
) : Throwable(message, cause) {
    public class Parse(cause: Throwable)
        : SayPromoThrowable("Failed to deserialize json", cause)

    public class NoFill(message: String) : SayPromoThrowable(message, cause = null)

    /**
     * IoFile and IoServer carry no message or cause, and their protected constructors keep outside
     * code from creating them.
     */
    public class IoFile protected constructor() : SayPromoThrowable(message = null, cause = null)
    public class IoServer protected constructor() : SayPromoThrowable(message = null, cause = null)
    public class NoInternet(cause: Throwable) : SayPromoThrowable("Failed to load data", cause)
    /**
     * NoSpace always reports "No free space", with or without an underlying cause.
     */
    public class NoSpace : SayPromoThrowable {
        public constructor() : super("No free space", cause = null)
        public constructor(cause: Throwable) : super("No free space", cause)
    }
    public class Server(message: String): SayPromoThrowable(message, null)
    public class Web(message: String) : SayPromoThrowable(message, cause = null)
}
