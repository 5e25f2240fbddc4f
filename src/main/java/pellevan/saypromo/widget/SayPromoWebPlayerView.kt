package pellevan.saypromo.widget

import android.content.Context
import android.util.AttributeSet
import pellevan.saypromo.ad.PromoWebView

/**
 * The ad screen's web player, as the layout sp_ad names it.
 */
class SayPromoWebPlayerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : PromoWebView(context, attributeSet)
