package pellevan.saykit.common

import java.io.File

/**
 * Reads and writes SayKit's text files. A write goes to a temporary file first and then replaces
 * the old one, so a file is never left half written.
 */
internal class FileManager {
    fun read(file: File): String = file.readText()

    fun write(file: File, content: String) {
        file.parentFile?.mkdirs()
        val temporary = File(file.path + ".tmp")
        temporary.writeText(content)
        if (!temporary.renameTo(file)) {
            temporary.delete()
            throw java.io.IOException("Cannot replace $file")
        }
    }
}
