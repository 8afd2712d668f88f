// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation.rewarded;

/**
 * Carries no reward name or amount, unlike LevelPlay's reward.
 */
public final class LevelPlayReward {
}
