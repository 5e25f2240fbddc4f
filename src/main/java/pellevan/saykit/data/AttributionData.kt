package pellevan.saykit.data

/**
 * Contents of the bundled saykit_attribution_settings.json: the attribution SDK's name, such as
 * "adjust", and its app token.
 */
internal class AttributionData() {
    var attribution: String = ""
    var attributionToken: String = ""
}
