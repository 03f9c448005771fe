/*
 * Stand-in for the SDKs of the game's ad networks, which can't be had here: one plain network for
 * every id. It loads an ad for any id, unless a test's own call to setHasAds(false) gives it none,
 * and a shown ad is watched to the end with no amount of its own. Answers come later on the main
 * thread, as the networks' SDKs give them.
 */
package com.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public class AdNetwork
{
    public interface LoadListener
    {
        void onAdLoaded(boolean loaded);
    }

    public interface ShowListener
    {
        /** amount is 0 when the network gives none of its own */
        void onAdFinished(boolean watchedToEnd, int amount);
    }

    private static final SparseArray<AdNetwork> sNetworks = new SparseArray<AdNetwork>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sSessionOpen = false;

    private boolean mHasAds = true;
    private boolean mLoaded = false;

    public static synchronized AdNetwork get(int id)
    {
        AdNetwork network = sNetworks.get(id);
        if (network == null)
        {
            network = new AdNetwork();
            sNetworks.put(id, network);
        }
        return network;
    }

    public static void startSession()
    {
        sSessionOpen = true;
    }

    public static void endSession()
    {
        sSessionOpen = false;
    }

    public void setHasAds(boolean hasAds)
    {
        mHasAds = hasAds;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void load(final LoadListener listener)
    {
        mLoaded = mHasAds && sSessionOpen;
        sHandler.post(new Runnable() {
            public void run()
            {
                listener.onAdLoaded(mLoaded);
            }
        });
    }

    public void show(final ShowListener listener)
    {
        final boolean shown = mLoaded;
        mLoaded = false;
        sHandler.post(new Runnable() {
            public void run()
            {
                listener.onAdFinished(shown, 0);
            }
        });
    }
}
