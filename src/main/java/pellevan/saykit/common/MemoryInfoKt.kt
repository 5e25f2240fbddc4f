/*
 * Reports free and total RAM in whole units of 1024 * 1024 by dividing systemInfo.calculateRam()
 * figures and truncating to Int; each read recalculates.
 */
package pellevan.saykit.common

internal fun MemoryInfo(dependencies: MemoryInfo.Dependencies): MemoryInfo = MemoryInfoImpl(dependencies)

private const val MB = 1024 * 1024

private class MemoryInfoImpl(
    dependencies: MemoryInfo.Dependencies,
) : MemoryInfo, MemoryInfo.Dependencies by dependencies {

    override val free: Int
        get() = (systemInfo.calculateRam().free / MB).toInt()

    override val total: Int
        get() = (systemInfo.calculateRam().total / MB).toInt()

}
