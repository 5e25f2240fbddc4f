package pellevan.saypromo.ad

/**
 * Exposes the Storage instance through getLogger2.
 */
internal interface LogProvider {
    val logger2: Storage
}
