package pellevan.saykit.common

import java.util.UUID

/**
 * A random id made on the first launch and kept in storage, so experiments see one device.
 */
internal class ExperimentDeviceIdImpl(private val dependencies: Dependencies) : ExperimentDeviceId {
    interface Dependencies {
        val storage: Storage
    }

    override val value: String by lazy {
        dependencies.storage.experimentDeviceId ?: UUID.randomUUID().toString().also { dependencies.storage.experimentDeviceId = it }
    }
}
