package pellevan.adapters.applovin.util

/**
 * Reads a public static String field, such as an SDK's VERSION constant.
 */
internal fun Class<*>.getStringVersion(fieldName: String): String = getField(fieldName).get(null) as String
