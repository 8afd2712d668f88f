// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getAdapterClassName();
}
