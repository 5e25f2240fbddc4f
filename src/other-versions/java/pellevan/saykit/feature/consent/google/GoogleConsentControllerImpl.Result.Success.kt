/*
 * A success outcome of GoogleConsentControllerImpl.Result, holding no state.
 */
package pellevan.saykit.feature.consent.google

class Success: GoogleConsentControllerImpl.Result
