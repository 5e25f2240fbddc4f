package pellevan.saykit.a

/**
 * The predicate of AdsManager.waitInitialization: passes the first true value.
 */
internal class WaitInitializationPredicate : suspend (Boolean) -> Boolean {
    override suspend fun invoke(initialized: Boolean): Boolean = initialized
}
