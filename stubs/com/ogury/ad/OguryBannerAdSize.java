// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

public enum OguryBannerAdSize { SMALL_BANNER_320x50, MREC_300x250 }
