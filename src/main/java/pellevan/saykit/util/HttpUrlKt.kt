/*
 * Overloads that add numeric query parameters by converting them with asString, plus putQuery,
 * which skips null values.
 */
package pellevan.saykit.util

import okhttp3.HttpUrl
import pellevan.shared.util.asString

internal fun HttpUrl.Builder.addQueryParameter(name: String, value: Double) = addQueryParameter(name, value.asString)

internal fun HttpUrl.Builder.addQueryParameter(name: String, value: Int) = addQueryParameter(name, value.asString)

internal fun HttpUrl.Builder.addQueryParameter(name: String, value: Long) = addQueryParameter(name, value.asString)

/**
 * A null value leaves the builder unchanged and returns it, so call chains still work.
 */
internal fun HttpUrl.Builder.putQuery(name: String, value: String?) = value?.let { addQueryParameter(name, it) } ?: this
