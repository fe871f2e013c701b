/*
 * Stand-in for AppLovin MAX's MaxReward: the reward a rewarded ad grants (the plug-in reads none of it).
 */
package com.applovin.mediation;

public class MaxReward {
}
