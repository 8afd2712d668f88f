package com.velvovik.mediation.core

/**
 * Marker of an object that loads one ad for a request.
 */
interface MediationAdLoader
