// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity the SDK shows its full-screen ads in. */
public final class AdActivity extends Activity {
}
