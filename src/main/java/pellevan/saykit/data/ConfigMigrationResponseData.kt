package pellevan.saykit.data

/**
 * Server reply to a config migration request. Only reloadConfig 1 triggers a reload, so the
 * default of 0 does nothing.
 */
internal class ConfigMigrationResponseData() {
    var reloadConfig: Int = 0
}
