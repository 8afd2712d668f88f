// Stand-in for the ad network's SDK, written for this project.
package com.applovin.adview;

import android.app.Activity;

/**
 * Empty here; in the SDK this activity hosts the fullscreen ad.
 */
public class AppLovinFullscreenActivity extends Activity {
}
