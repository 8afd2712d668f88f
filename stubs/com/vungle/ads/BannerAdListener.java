// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
