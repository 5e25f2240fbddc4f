/*
 * Checks that trimming the template cache keeps the folders used most recently: seven template
 * folders get rising modified times, touching t1 makes it the newest, and trimming to five removes
 * t0 and t2.
 */
package pellevan.saypromo

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import pellevan.saypromo.ad.FileCache
import pellevan.saypromo.ad.Settings
import pellevan.saypromo.ad.SettingsProvider

class TemplateCacheTrimTest {
    @Test
    fun keepsTheFiveTemplatesUsedLast(): Unit = runBlocking {
        val dir = Files.createTempDirectory("saypromo").toFile()
        // Both the data and cache dirs point at one temp dir; the templates live under
        // SayPromo/templates inside it.
        val cache = FileCache(object : SettingsProvider {
            override val settings = object : Settings {
                override val dataDir = dir
                override val cacheDir = dir
            }
        })
        val templates = File(dir, "SayPromo/templates")
        // The times rise with the index, from 1,000,000 ms for t0 to 7,000,000 ms for t6.
        for (i in 0..6) File(templates, "t$i").apply { mkdirs() }.setLastModified(1_000_000L * (i + 1))
        // After this, t1 counts as used last, ahead of t6.
        cache.touchFile("t1")

        cache.trimDirectories(5)

        assertEquals(listOf("t1", "t3", "t4", "t5", "t6"), templates.list()!!.sorted())
        dir.deleteRecursively()
    }
}
