// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** [error] is null when the SDK started. */
    void onInitializationComplete(Error error);
}
