// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.ads.mediation.admob;

/** Key class under which network extras are attached to a request. */
public final class AdMobAdapter {
}
