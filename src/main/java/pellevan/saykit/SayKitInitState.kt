package pellevan.saykit

/**
 * Where SayKit's start-up is: the app-start step runs when the process starts, the game-start
 * step when the game hands over its SayKitConfig.
 */
enum class SayKitInitState {
    NotInitialized,
    AppStartInitialized,
    GameStartInitializing,
    Done,
}
