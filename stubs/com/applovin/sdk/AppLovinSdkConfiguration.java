// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
