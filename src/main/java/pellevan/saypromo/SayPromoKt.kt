/*
 * Entry points returning the SayPromo of the single SayPromoComponent kept in SayPromoHolder; the
 * dependencies overload builds one only while none is stored.
 */
package pellevan.saypromo

import android.content.Context

public fun SayPromo(context: Context): SayPromo =
    SayPromoHolder.get(context).sayPromo

public fun SayPromo(dependencies: SayPromo.Dependencies): SayPromo =
    synchronized(SayPromoHolder::class.java) {
        SayPromoHolder.instance ?: SayPromoComponent(dependencies).also { SayPromoHolder.instance = it }
    }.sayPromo
