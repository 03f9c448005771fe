/*
 * Stand-in for Tequila Planet's TQPSmart SDK, which can't be had here. One instance per app, until
 * notifyQuit. The goods list is what its caller gives setVirtualGoodDetails (a test, or a run's own
 * input). A payment is not made (status 0) unless a test's own call to pay() has paid for that good;
 * then the listeners are told status 1.
 */
package com.tqm.tqpsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TQPSmartApplication
{
    private static TQPSmartApplication sInstance = null;
    private static VirtualGoodDetails[] sGoods = null;
    private static final Set<String> sPaid = new HashSet<String>();

    private final Activity mActivity;
    private final List<PaymentListener> mListeners = new ArrayList<PaymentListener>();

    private TQPSmartApplication(Activity activity)
    {
        mActivity = activity;
    }

    public static TQPSmartApplication getInstance(Activity activity)
    {
        if (sInstance == null)
            sInstance = new TQPSmartApplication(activity);
        return sInstance;
    }

    public static void setVirtualGoodDetails(VirtualGoodDetails[] goods)
    {
        sGoods = goods;
    }

    /** Pays for the next purchase of a good. */
    public static void pay(String goodId)
    {
        sPaid.add(goodId);
    }

    public void addPaymentListener(PaymentListener listener)
    {
        mListeners.add(listener);
    }

    public void showAdvertisementDialog(boolean cancelable)
    {
        new AlertDialog.Builder(mActivity).setTitle("Tequila Planet").setMessage("Advertisement")
                .setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).show();
    }

    public VirtualGoodDetails[] getVirtualGoodDetails()
    {
        return sGoods;
    }

    public void showVirtualGoodPaymentDialog(VirtualGoodDetails good)
    {
        final int status = sPaid.remove(good.getId()) ? 1 : 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                for (PaymentListener listener : new ArrayList<PaymentListener>(mListeners))
                    listener.notifyPaymentStatus(status);
            }
        });
    }

    public void notifyQuit()
    {
        sInstance = null;
        mListeners.clear();
    }
}
