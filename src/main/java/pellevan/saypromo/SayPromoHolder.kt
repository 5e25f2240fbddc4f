package pellevan.saypromo

import android.content.Context

/**
 * Holds the process's one SayPromoComponent; SayPromo(dependencies) sets it, and the first get
 * without one builds it from the context.
 */
internal object SayPromoHolder {
    var instance: SayPromoComponent? = null

    fun get(context: Context): SayPromoComponent = synchronized(SayPromoHolder::class.java) {
        instance ?: SayPromoComponent(SayPromo.Dependencies.create(context)).also { instance = it }
    }
}

/** The screens' name for SayPromoHolder. */
internal typealias ServiceLocatorProvider = SayPromoHolder

/** The name that some services give the component they are built from. */
internal typealias ServiceLocator = SayPromoComponent
