// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.ads;

/** Fetches an ad (with its bid info) first, then loads the fetched ad. */
public interface PreloadManager {
    void preload();

    void load();
}
