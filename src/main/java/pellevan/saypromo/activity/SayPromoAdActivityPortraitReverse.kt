/*
 * Inherits AdActivity unchanged; the class body is empty, defining no members.
 */
package pellevan.saypromo.activity

import pellevan.saypromo.ad.AdActivity

class SayPromoAdActivityPortraitReverse : AdActivity()
