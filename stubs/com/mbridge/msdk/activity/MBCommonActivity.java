// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.activity;

import android.app.Activity;
public class MBCommonActivity extends Activity {
}
