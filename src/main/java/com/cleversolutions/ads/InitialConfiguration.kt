package com.cleversolutions.ads

/**
 * Result of a manager's initialization: [error] is null on success; [consentFlowStatus] is the
 * result the consent flow ended with.
 */
class InitialConfiguration(
    val error: String?,
    val manager: MediationManager,
    val countryCode: String?,
    val isConsentRequired: Boolean,
    val consentFlowStatus: Int
)
