// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;

public class PAGAdActivity extends Activity {
}
