/*
 * Holds a country code set through update. When none is set, it falls back to the country of the
 * first locale in the current resource configuration.
 */
package pellevan.saykit.common

import pellevan.shared.util.trimOrNullIfBlank

internal fun CountryCode(dependencies: CountryCode.Dependencies): CountryCode = object: CountryCode, CountryCode.Dependencies by dependencies {
    private var countryCode: String? = null

    // Computed on each access, so until update stores a value, the fallback follows configuration
    // changes.
    override val value: String? get() = countryCode ?: getFromResources()

    override fun update(value: String?) {
        countryCode = value.trimOrNullIfBlank()
    }

    @Suppress("DEPRECATION")
    private fun getFromResources(): String? {
        val configuration = context.resources.configuration

        return configuration.locales.let { locales ->
            if (!locales.isEmpty) locales.get(0).country.trimOrNullIfBlank() else configuration.locale.country.trimOrNullIfBlank()
        }
    }
}
