// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ironsource.mediationsdk;

public final class ISContainerParams {
    public ISContainerParams(int width, int height) {
    }
}
