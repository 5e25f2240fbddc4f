/*
 * Reasons an ad failed to show: Video carries no message, Web a caller message, Finished a fixed
 * one.
 */
package pellevan.saypromo

public abstract class SayPromoAdShowError(
    public val message: String?,
) {
    public class Video : SayPromoAdShowError(message = null)

    public class Web(message: String) : SayPromoAdShowError(message)

    public class Finished : SayPromoAdShowError(message = "AdActivity was destroyed")
}
