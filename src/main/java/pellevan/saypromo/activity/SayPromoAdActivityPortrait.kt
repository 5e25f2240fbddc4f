/*
 * Declares a distinct AdActivity subclass that overrides and adds nothing.
 */
package pellevan.saypromo.activity

import pellevan.saypromo.ad.AdActivity

class SayPromoAdActivityPortrait : AdActivity()
