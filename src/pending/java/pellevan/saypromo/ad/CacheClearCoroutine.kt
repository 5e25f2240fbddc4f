package pellevan.saypromo.ad

import pellevan.shared.util.destroy

class CacheClearCoroutine(private val owner: LoadController, private val key: String) {
    suspend fun run() {
        (owner.services.storage as FileCache).stash(key)

        destroy(owner.scope)
    }
}
