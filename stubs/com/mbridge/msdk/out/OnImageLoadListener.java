// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.graphics.Bitmap;

public interface OnImageLoadListener {
    void loadSuccess(Bitmap bitmap, int from);

    void loadError(String msg);
}
