package plugin.tpnads;

/**
 * An ad network that shows interstitials, each zone id naming an ad placement.
 */
public interface TPNInterstitialNetwork {
    void cacheInterstitial(String zoneId);

    boolean hasInterstitialReady(String zoneId);

    void showInterstitial(String zoneId);
}
