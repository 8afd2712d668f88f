// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.internal.FullScreenAdListener;

public interface LevelPlayInterstitialAdListener extends FullScreenAdListener {
}
