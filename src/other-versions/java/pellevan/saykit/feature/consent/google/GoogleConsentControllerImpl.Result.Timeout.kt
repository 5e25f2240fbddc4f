/*
 * A timeout outcome of GoogleConsentControllerImpl.Result, holding no state.
 */
package pellevan.saykit.feature.consent.google

class Timeout: GoogleConsentControllerImpl.Result
