package pellevan.saykit

/**
 * A game message looked up by key: Translated holds the current language's text, Default the
 * English text used when that language has none, and NotFound means no message has the key.
 */
sealed class SayKitLocalization {
    class Default(val key: String, val text: String) : SayKitLocalization()

    class Translated(val key: String, val text: String) : SayKitLocalization()

    class NotFound(val key: String) : SayKitLocalization()
}
