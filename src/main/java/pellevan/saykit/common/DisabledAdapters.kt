package pellevan.saykit.common

/**
 * Turns remote config's disabled_networks into the value of MAX's disable-adapter extra
 * parameter: the comma-separated names, trimmed and without blanks or repeats, or null when no
 * network is disabled.
 */
internal class DisabledAdapters {
    fun get(disabledNetworks: String?): String? {
        val names = disabledNetworks
            ?.split(',')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.distinct()
        if (names.isNullOrEmpty()) return null
        return names.joinToString(",")
    }
}
