package pellevan.saykit.common

import java.util.UUID
import pellevan.shared.manager.DeviceIdManager

/**
 * The id of this device sent as "device_id": the Android id on the first launch, a random one where
 * the system gives none, and from then on the one kept in storage.
 */
internal interface DeviceId {
    val value: String

    interface Dependencies {
        val deviceIdManager: DeviceIdManager
        val storage: Storage
    }
}

internal class DeviceIdImpl(dependencies: DeviceId.Dependencies) : DeviceId, DeviceId.Dependencies by dependencies {
    override val value: String by lazy {
        storage.deviceId.ifEmpty {
            deviceIdManager.value.ifEmpty { UUID.randomUUID().toString() }.also { storage.deviceId = it }
        }
    }
}
