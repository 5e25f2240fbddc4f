/*
 * An error outcome of GoogleConsentControllerImpl.Result, holding no state.
 */
package pellevan.saykit.feature.consent.google

class Error: GoogleConsentControllerImpl.Result
