/*
 * Empty AdActivity subclass; every behavior comes unchanged from AdActivity itself.
 */
package pellevan.saypromo.activity

import pellevan.saypromo.ad.AdActivity

class SayPromoAdActivityLandscapeReverse : AdActivity()
