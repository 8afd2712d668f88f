package com.velvovik.mediation

/**
 * The parsed settings of one mediation unit, keyed as in its settings JSON.
 */
class MediationSettings(val values: Map<String, *>)
