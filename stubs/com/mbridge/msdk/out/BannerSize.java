// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

public class BannerSize {
    public BannerSize(int type, int width, int height) {
    }
}
