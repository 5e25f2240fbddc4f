/*
 * Maps integer ids to interstitial popup kinds.
 */
package pellevan.saykit.data

internal enum class EInterstitialPopupType(private val id: Int) {
    Disabled(0),
    Custom(1),
    Splash(2),
    TimerTop(3),
    TimerBottom(4);

    companion object {
        /**
         * Any id other than 1 to 4, including 0 and unknown values, falls back to Disabled, so
         * create never returns null.
         */
        fun create(id: Int): EInterstitialPopupType {
            if (id == Custom.id) return Custom
            if (id == Splash.id) return Splash
            if (id == TimerTop.id) return TimerTop
            if (id == TimerBottom.id) return TimerBottom
            return Disabled
        }
    }
}
