package pellevan.saykit.data

/**
 * The once-only user state events already sent, kept in PlayerPrefs as JSON.
 */
internal class UserStateServiceData() {
    var sentEvents: MutableList<String> = mutableListOf()
}
