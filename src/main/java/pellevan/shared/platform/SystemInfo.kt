package pellevan.shared.platform

import android.app.ActivityManager
import android.content.Context

/**
 * Reads the device's memory and screen at the time of the call.
 */
interface SystemInfo {
    fun calculateRam(): Ram
    fun calculateScreen(): Screen

    /** Bytes. */
    class Ram(val free: Long, val total: Long)

    /** Pixels, and the screen's density in dots per inch. */
    class Screen(val width: Int, val height: Int, val dpi: Int)

    interface Dependencies {
        val context: Context
    }
}

fun SystemInfo(dependencies: SystemInfo.Dependencies): SystemInfo =
    object : SystemInfo, SystemInfo.Dependencies by dependencies {
        override fun calculateRam(): SystemInfo.Ram {
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            return SystemInfo.Ram(free = memoryInfo.availMem, total = memoryInfo.totalMem)
        }

        override fun calculateScreen(): SystemInfo.Screen {
            val metrics = context.resources.displayMetrics
            return SystemInfo.Screen(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
        }
    }
