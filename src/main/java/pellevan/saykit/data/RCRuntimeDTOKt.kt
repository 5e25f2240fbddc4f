/*
 * Builds an RCRuntimeDTO from typed arguments, turning each Boolean into 1 or 0 and leaving the
 * other fields at their class defaults.
 */
@file:JvmName("RCRuntimeDTOKt")

package pellevan.saykit.data

fun RuntimeDto(
    published: Boolean = false,
    segment: Int = 0,
    showAppUpdatePopup: Boolean = false,
    googleConsentEnabled: Boolean = false,
    gdprTimestamp: Int = 0,
): RCRuntimeDTO =
    RCRuntimeDTO().also {
        it.consent_ui_admob = if (googleConsentEnabled) 1 else 0
        it.gdpr_applicable = gdprTimestamp
        it.segment = segment
        it.show_app_update_popup = if (showAppUpdatePopup) 1 else 0
        // With all defaults, status becomes 0, so the result is unpublished, unlike a bare
        // RCRuntimeDTO().
        it.status = if (published) 1 else 0
    }
