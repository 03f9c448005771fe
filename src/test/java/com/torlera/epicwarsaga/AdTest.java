package com.torlera.epicwarsaga;

import com.adnetwork.AdNetwork;

import org.junit.Test;

public class AdTest extends GameTest
{
    @Test
    public void preparedAdsAreShownAndRewarded() throws Exception
    {
        SagaRoot.prepareAd(10, new int[] {1, 2}, 41);
        waitFor("onAdPrepared(1, 1, 41)");
        waitFor("onAdPrepared(2, 1, 41)");
        SagaRoot.showAd(10, new int[] {1, 2}, 42);
        // The reward expected is defMoney, 10.
        waitFor("onAdReward(1, 10, 42)");
    }

    @Test
    public void showAdFallsBackToTheNextReadyNetworkOrRewardsNothing() throws Exception
    {
        // Network 3's load then reports status 0.
        AdNetwork.get(3).setHasAds(false);
        SagaRoot.prepareAd(10, new int[] {3, 4}, 43);
        waitFor("onAdPrepared(3, 0, 43)");
        waitFor("onAdPrepared(4, 1, 43)");
        SagaRoot.showAd(10, new int[] {3, 4}, 44);
        waitFor("onAdReward(4, 10, 44)");
        SagaRoot.showAd(10, new int[] {3, 4}, 45);
        // With neither network ready the fallback reports reward 0 under services[0], network 3.
        waitFor("onAdReward(3, 0, 45)");
    }
}
