package pellevan.shared.util

/** The string, or "" for null. */
val String?.orEmpty: String get() = this ?: ""

/** The same as orEmpty. */
@JvmName("orEmptyOf")
fun String?.getOrEmpty(): String = this ?: ""

/** The string trimmed, or null when it is null or blank. */
fun String?.trimOrNullIfBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/** The same as trimOrNullIfBlank(). */
val String?.trimOrNullIfBlank: String? get() = trimOrNullIfBlank()

/** The same as value.trimOrNullIfBlank(). */
@JvmName("trimOrNullIfBlankOf")
fun trimOrNullIfBlank(value: String?): String? = value.trimOrNullIfBlank()
