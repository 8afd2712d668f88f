// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.sdk;

import com.ogury.core.OguryError;

public interface OguryOnStartListener {
    void onStarted();

    void onFailed(OguryError error);
}
