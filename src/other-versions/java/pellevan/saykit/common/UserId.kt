/*
 * Exposes a readable and writable user id that keeps no state of its own; every get and set passes
 * straight to sponsorPay.
 */
package pellevan.saykit.common

internal fun UserId(dependencies: UserId.Dependencies): UserId {
    return UserIdImpl(dependencies)
}

private class UserIdImpl(
    dependencies: UserId.Dependencies
) : UserId,
    UserId.Dependencies by dependencies
{
    override var value: String?
        get() = sponsorPay.getUserId()
        set(value) {
            // A null value is passed on unchanged.
            sponsorPay.setUserId(value)
        }
}
