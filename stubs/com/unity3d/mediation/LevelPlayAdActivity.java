// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation;

import android.app.Activity;

public class LevelPlayAdActivity extends Activity {
}
