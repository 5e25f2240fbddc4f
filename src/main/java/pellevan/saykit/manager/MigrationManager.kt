package pellevan.saykit.manager

import android.content.Context
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import pellevan.saykit.common.StorageFile
import pellevan.saykit.platform.Logger

private val MIGRATED_FILES = listOf("storage.json", "impressions.json", "conversions.json")

/**
 * Moves the files that SayKit's earlier, Unity-side versions kept in the game's persistent data
 * folder (the app's external files folder) into SayKit's own folder, once, before anything reads
 * them. A file that already exists in SayKit's folder is kept and the old one left alone.
 */
internal class MigrationManager(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
        val logger: Logger
        val storageFile: StorageFile
    }

    private val migrated = CompletableDeferred<Unit>()

    @Synchronized
    fun migrateIfNeeded() {
        if (migrated.isCompleted) return
        val oldDirectory = dependencies.context.getExternalFilesDir(null)
        if (oldDirectory != null) {
            MIGRATED_FILES.forEach { name ->
                val oldFile = File(oldDirectory, name)
                val newFile = File(dependencies.storageFile.value, name)
                if (oldFile.isFile && !newFile.exists()) {
                    runCatching { oldFile.copyTo(newFile); oldFile.delete() }
                        .onSuccess { dependencies.logger.logDebug("[MigrationManager] moved $name") }
                        .onFailure { dependencies.logger.logError("[MigrationManager] $name", it) }
                }
            }
        }
        migrated.complete(Unit)
    }

    /**
     * Returns once migrateIfNeeded has run.
     */
    suspend fun waitMigration() = migrated.await()
}
