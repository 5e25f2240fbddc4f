package pellevan.saypromo

/**
 * Why a load ended without an ad. Each internal SayPromoThrowable has the error of its name; any
 * other failure is Unknown.
 */
public abstract class SayPromoAdLoadError(
    public val message: String?,
) {
    public class Timeout(message: String) : SayPromoAdLoadError(message)
    public class IoFile(message: String) : SayPromoAdLoadError(message)
    public class IoServer(message: String) : SayPromoAdLoadError(message)
    public class NoFill(message: String) : SayPromoAdLoadError(message)
    public class NoInternet(message: String) : SayPromoAdLoadError(message)
    public class NoSpace(message: String) : SayPromoAdLoadError(message)
    public class Parse(message: String) : SayPromoAdLoadError(message)
    public class Server(message: String) : SayPromoAdLoadError(message)
    public class Unknown(message: String) : SayPromoAdLoadError(message)
}
