// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.sdk;

public class k {
    private static String j;
}
