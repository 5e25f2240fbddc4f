/*
 * Factory returning a new LocalConfigImpl, taking no dependencies.
 */
package pellevan.saykit.common

import pellevan.saykit.a.LocalConfigImpl

internal fun LocalConfig(): LocalConfig = LocalConfigImpl()
