// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
