/*
 * Maps ad entry names to files under two directories: a templates directory under the settings'
 * data directory and a root directory under its cache directory. It also touches, deletes and
 * trims their contents. Settings come from the delegated base provider. Each suspend method calls
 * checkIsActive before it touches the file system.
 */
package pellevan.saypromo.ad

import java.io.File
import pellevan.shared.util.checkIsActive

internal class FileCache(
    private val base: SettingsProvider,
) : Storage, SettingsProvider by base {

    /**
     * Neither directory exists until first use; the first read of templatesDir or rootDir reads
     * settings and creates the path with mkdirs.
     */
    private val templatesDirLazy = lazy(::createTemplatesDir)
    private val rootDirLazy = lazy(::createRootDir)

    private val templatesDir by templatesDirLazy
    val rootDir by rootDirLazy

    override suspend fun getTemplateIndex(
        id: String,
    ): File {
        checkIsActive()
        // The index lives under the root directory through getDirFile, while getFileIndex looks
        // under the templates directory.
        return File(getDirFile(id), "index.html")
    }

    override suspend fun getTempFile(name: String): File {
        checkIsActive()
        // Temporary files sit directly in the root directory with a "_tmp_" prefix, which is the
        // prefix deleteMatching tests for.
        return File(rootDir, "_tmp_$name")
    }

    override suspend fun getFile(name: String): File {
        checkIsActive()
        return File(templatesDir, name)
    }

    override suspend fun getFileIndex(name: String): File {
        checkIsActive()
        return File(getFile(name), "index.html")
    }

    override suspend fun touchFile(name: String) {
        checkIsActive()
        // A missing file is left alone, so touching never creates anything.
        getFile(name)
            .takeIf(File::exists)
            ?.also { it.setLastModified(System.currentTimeMillis()) }
    }

    override suspend fun deleteMatching(templateId: String) {
        checkIsActive()
        // Removes the entry itself and any temporary files created for it
        rootDir.deleteFilesMatching { filterName ->
            filterName == templateId || filterName.startsWith("_tmp_$templateId")
        }
    }

    override suspend fun getDirFile(name: String): File {
        checkIsActive()
        return File(rootDir, name)
    }

    override suspend fun clearTemplates() {
        checkIsActive()
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        templatesDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    override suspend fun clearRoot() {
        checkIsActive()
        rootDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    override suspend fun trimDirectories(keep: Int) {
        checkIsActive()
        // Only subdirectories count toward keep; plain files are never removed here.
        val dirs = templatesDir.listFiles()?.filter { it.isDirectory } ?: return
        // Example: keep = 3 with 5 subdirectories deletes the first 2 in comparator order; with 3
        // or fewer nothing is deleted.
        if (dirs.size <= keep) {
            return
        }

        // Deletes the first directories in comparator order until only `keep` remain
        dirs
            .sortedWith(DirectoryAgeComparator())
            .take((dirs.size - keep).coerceAtLeast(0))
            .forEach { it.deleteRecursively() }
    }

    private fun createTemplatesDir(): File {
        return File(settings.dataDir, "SayPromo/templates").also {
            it.mkdirs()
        }
    }

    private fun createRootDir(): File {
        return File(settings.cacheDir, "SayPromo").also {
            it.mkdirs()
        }
    }
}
