// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads.internal.ui;

import android.app.Activity;

/** The activity the network's full-screen ads run in. */
public class VungleActivity extends Activity {
}
