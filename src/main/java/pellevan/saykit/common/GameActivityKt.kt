/*
 * Factory returning a new GameActivityImpl on each call, without dependencies.
 */
package pellevan.saykit.common

import pellevan.saykit.a.GameActivityImpl

internal fun GameActivity(): GameActivity = GameActivityImpl()
