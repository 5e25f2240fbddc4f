package pellevan.saykit.common

/**
 * The game's id for its player, sent as "player_id"; null until the game sets one.
 */
internal interface PlayerId {
    val value: String?

    interface Dependencies {
        val storage: Storage
    }
}

internal class PlayerIdImpl(dependencies: PlayerId.Dependencies) : PlayerId, PlayerId.Dependencies by dependencies {
    override val value: String? get() = storage.playerId.ifEmpty { null }
}
