package pellevan.saykit.model

/**
 * What is on screen, as the activity and ANR events report it: type is the view code and name
 * names the view.
 */
internal sealed class CurrentView {
    abstract val type: Int
    abstract val name: String

    class Game(override val type: Int) : CurrentView() {
        override val name: String
            get() = "game"
    }

    /**
     * A full-screen ad; name is the ad network's name.
     */
    sealed class Ad : CurrentView() {
        class Interstitial(override val type: Int, override val name: String) : Ad()

        class Rewarded(override val type: Int, override val name: String) : Ad()
    }
}
