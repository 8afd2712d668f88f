// Stand-in for the Yso Network ad SDK, written for this project.
package com.ysocorp.ysonetwork;

public interface YNShowListener {
    void onDisplay();

    void onShowFailed(String error);

    /** {@code complete} is true when a rewarded ad was watched to the end. */
    void onClose(boolean complete);
}
