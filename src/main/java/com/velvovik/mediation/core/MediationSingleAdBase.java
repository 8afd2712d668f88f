package com.velvovik.mediation.core;

/**
 * A single ad instance that is its own loader and is loaded again in place.
 */
public abstract class MediationSingleAdBase extends MediationAdBase
        implements MediationSingleAd, MediationAdLoader {

    /** Sets the expired state; a load that begins clears it. */
    public final void setFieldExpired(boolean value) {
        // Final, so subclasses cannot change how the expired state is set.
        expired = value;
    }
}
