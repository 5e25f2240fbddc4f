package pellevan.saykit.platform

import android.os.Process

/**
 * Ends the game's process, as Android would after an ANR dialog.
 */
internal interface GameKiller {
    fun kill()

    interface Dependencies
}

internal fun GameKiller(dependencies: GameKiller.Dependencies): GameKiller = object : GameKiller {
    override fun kill() = Process.killProcess(Process.myPid())
}
