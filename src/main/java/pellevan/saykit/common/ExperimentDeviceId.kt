/*
 * Exposes an experiment device id string; the factory builds ExperimentDeviceIdImpl from
 * dependencies of the same shape.
 */
package pellevan.saykit.common

internal interface ExperimentDeviceId {
    val value: String

    interface Dependencies : ExperimentDeviceIdImpl.Dependencies
}

internal fun ExperimentDeviceId(dependencies: ExperimentDeviceId.Dependencies): ExperimentDeviceId =
    ExperimentDeviceIdImpl(dependencies)
