// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData data);
}
