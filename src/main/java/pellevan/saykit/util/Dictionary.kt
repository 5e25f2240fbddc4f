package pellevan.saykit.util

import android.os.Bundle

/**
 * Event parameters, put one by one, as Firebase and Facebook take them.
 */
internal class Dictionary {
    private val bundle = Bundle()

    fun putFloat(key: String, value: Float) = bundle.putFloat(key, value)

    fun putInt(key: String, value: Int) = bundle.putInt(key, value)

    fun putString(key: String, value: String) = bundle.putString(key, value)

    fun toBundle(): Bundle = Bundle(bundle)
}
