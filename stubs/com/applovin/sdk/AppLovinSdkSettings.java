// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private volatile boolean muted;

    public interface TermsAndPrivacyPolicyFlowSettings { void setEnabled(boolean enabled); }

    public boolean isMuted() { return muted; }
    public void setMuted(boolean value) { muted = value; }
    /**
     * Apart from muted, these settings are ignored here. The terms-flow object also discards
     * setEnabled.
     */
    public void setVerboseLogging(boolean value) { }
    public void setUserIdentifier(String value) { }
    public void setCreativeDebuggerEnabled(boolean value) { }
    public void setExtraParameter(String key, String value) { }
    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() { return enabled -> { }; }
}
