package pellevan.saypromo.ad

/**
 * Exposes the Storage instance as fileCache.
 */
internal interface FileCacheProvider {
    val fileCache: Storage
}
