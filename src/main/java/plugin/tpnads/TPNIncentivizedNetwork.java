package plugin.tpnads;

/**
 * An ad network that shows rewarded (incentivized) videos, each zone id naming an ad placement.
 */
public interface TPNIncentivizedNetwork {
    void cacheIncentivized(String zoneId);

    void showIncentivized(String zoneId);
}
