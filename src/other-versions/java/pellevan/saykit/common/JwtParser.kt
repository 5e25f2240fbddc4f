/*
 * Turns an optional token string into a UserId or null; the factory returns JwtParserImpl built
 * from dependencies that declare no members.
 */
package pellevan.saykit.common

private const val SECRET = "YOUR_JWT_SECRET"

internal interface JwtParser {
    fun parse(token: String?): UserId?

    interface Dependencies
}

internal fun JwtParser(dependencies: JwtParser.Dependencies): JwtParser {
    return JwtParserImpl(dependencies)
}
