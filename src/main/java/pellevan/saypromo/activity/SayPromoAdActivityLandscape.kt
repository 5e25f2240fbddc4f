/*
 * Subclasses AdActivity without adding or overriding members, so all behavior is inherited.
 */
package pellevan.saypromo.activity

import pellevan.saypromo.ad.AdActivity

class SayPromoAdActivityLandscape : AdActivity()
