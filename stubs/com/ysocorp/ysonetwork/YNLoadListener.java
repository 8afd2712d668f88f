// Stand-in for the Yso Network ad SDK, written for this project.
package com.ysocorp.ysonetwork;

public interface YNLoadListener {
    void onLoad();

    void onLoadFailed(String error);
}
