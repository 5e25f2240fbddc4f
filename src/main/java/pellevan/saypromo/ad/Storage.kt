package pellevan.saypromo.ad

import java.io.File
import java.util.zip.ZipInputStream
import okio.BufferedSource
import pellevan.saypromo.SayPromoThrowable

/** SayPromo's files: FileCache. */
internal interface Storage {
    suspend fun getTemplateIndex(id: String): File
    suspend fun getTempFile(name: String): File
    suspend fun getFile(name: String): File
    suspend fun getFileIndex(name: String): File
    suspend fun touchFile(name: String)
    suspend fun deleteMatching(templateId: String)
    suspend fun getDirFile(name: String): File
    suspend fun clearTemplates()
    suspend fun clearRoot()
    suspend fun trimDirectories(keep: Int)
}

/** Least recently modified first. */
internal class DirectoryAgeComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = a.lastModified().compareTo(b.lastModified())
}

/** Where FileCache keeps its folders. */
internal interface Settings {
    val dataDir: File
    val cacheDir: File
}

internal typealias AdSettings = Settings

/** The app's own data and cache folders. */
internal class DefaultAdSettings(dependencies: ContextProvider) : Settings, ContextProvider by dependencies {
    override val dataDir: File get() = context.dataDir
    override val cacheDir: File get() = context.cacheDir
}

/** TemplateCache. */
internal interface CacheStorage {
    suspend fun ensureTemplateCached(request: AdRequest, templateData: TemplateData, localFile: File, resetCache: Boolean)
}

/**
 * Runs block once the disk that holds path has size bytes free; otherwise ends in NoSpace before
 * anything is written.
 */
internal class FreeSpaceCheck {
    suspend fun runIfFree(path: String, size: Long, block: suspend () -> Unit) {
        if (File(path).usableSpace < size) throw SayPromoThrowable.NoSpace()
        block()
    }
}

/** Writes the files of a zip into directory, each at the path mapPath gives its entry; null skips it. */
internal class ZipWriter {
    fun write(source: BufferedSource, directory: File, mapPath: (String) -> String?) {
        ZipInputStream(source.inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val path = mapPath(entry.name) ?: continue
                if (entry.isDirectory) continue
                File(directory, path).apply { parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
            }
        }
    }
}
