/*
 * Reads a whole asset file as text on the IO dispatcher, closing the stream when done.
 */
package pellevan.saykit.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AssetsImpl(dependencies: Assets.Dependencies) : Assets, Assets.Dependencies by dependencies {
    override suspend fun read(name: String): String = withContext(Dispatchers.IO) {
        context.assets.open(name).bufferedReader().use { it.readText() }
    }
}
