package pellevan.saykit.feature.ad.banner.native_

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

/**
 * The MAX native loader's callbacks as events. Result is what one load ends with.
 */
internal sealed interface AdBannerNativeEvent {
    sealed interface Result : AdBannerNativeEvent {
        class Loaded(val ad: MaxAd) : Result
        class LoadFailed(val error: MaxError) : Result
    }

    class Clicked(val ad: MaxAd) : AdBannerNativeEvent
    class RevenuePaid(val ad: MaxAd) : AdBannerNativeEvent
}
