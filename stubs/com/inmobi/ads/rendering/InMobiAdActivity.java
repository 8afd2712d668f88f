// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.ads.rendering;

import android.app.Activity;

/** The activity the network's full-screen ads run in. */
public class InMobiAdActivity extends Activity {
}
