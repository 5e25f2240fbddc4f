package pellevan.saypromo

/**
 * Gets the result of SayPromo.generateToken: the bid token to hand to the bidding side, or why
 * there is none.
 */
public interface SayPromoTokenCallback {
    public fun onSuccess(token: String)

    public fun onError(message: String)
}
