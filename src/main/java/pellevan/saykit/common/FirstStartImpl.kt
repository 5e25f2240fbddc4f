package pellevan.saykit.common

/**
 * Whether this is the app's first start with SayKit: true until set() records that it has started.
 */
internal class FirstStartImpl(private val dependencies: Dependencies) : FirstStart {
    interface Dependencies {
        val storage: Storage
    }

    override val value: Boolean? get() = dependencies.storage.firstStart

    override fun set() {
        dependencies.storage.firstStart = false
    }
}
