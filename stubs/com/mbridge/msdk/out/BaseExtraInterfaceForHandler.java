// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import org.json.JSONObject;

public interface BaseExtraInterfaceForHandler {
    void setExtraInfo(JSONObject extra);
}
