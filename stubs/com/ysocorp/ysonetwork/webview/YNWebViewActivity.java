// Stand-in for the Yso Network ad SDK, written for this project.
package com.ysocorp.ysonetwork.webview;

import android.app.Activity;

/** The activity the SDK shows its full-screen ads in. */
public class YNWebViewActivity extends Activity {
}
