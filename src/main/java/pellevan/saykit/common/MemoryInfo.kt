package pellevan.saykit.common

import pellevan.shared.platform.SystemInfo

/**
 * The device's memory in whole megabytes.
 */
internal interface MemoryInfo {
    val free: Int
    val total: Int

    interface Dependencies {
        val systemInfo: SystemInfo
    }
}
