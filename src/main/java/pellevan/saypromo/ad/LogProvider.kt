package pellevan.saypromo.ad

/**
 * Exposes the Storage instance as fileCache.
 */
internal interface LogProvider {
    val fileCache: Storage
}
