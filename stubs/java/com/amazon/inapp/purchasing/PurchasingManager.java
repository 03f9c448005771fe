/*
 * Stand-in for Amazon's In-App Purchasing SDK, which can't be had here. A user is always signed in.
 * Each request is answered later on the main thread through the registered observer. A purchase
 * fails (unpaid) unless a test's own call to pay() has paid for that SKU; then it succeeds with a
 * receipt for an entitled item. Purchase updates list the receipts from the given offset on, in one
 * page.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingManager
{
    private static final String USER_ID = "user";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sPaid = new HashSet<String>();
    private static final List<Receipt> sReceipts = new ArrayList<Receipt>();
    private static BasePurchasingObserver sObserver = null;

    private PurchasingManager()
    {
    }

    /** Pays for the next purchase of a SKU. */
    public static synchronized void pay(String sku)
    {
        sPaid.add(sku);
    }

    public static void registerObserver(final BasePurchasingObserver observer)
    {
        sObserver = observer;
        sHandler.post(new Runnable() {
            public void run()
            {
                observer.onSdkAvailable(false);
            }
        });
    }

    public static void initiateGetUserIdRequest()
    {
        final GetUserIdResponse response = new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
        sHandler.post(new Runnable() {
            public void run()
            {
                sObserver.onGetUserIdResponse(response);
            }
        });
    }

    public static void initiatePurchaseRequest(String sku)
    {
        final PurchaseResponse response;
        synchronized (PurchasingManager.class)
        {
            if (sPaid.remove(sku))
            {
                Receipt receipt = new Receipt(sku, Item.ItemType.ENTITLED);
                sReceipts.add(receipt);
                response = new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
            }
            else
                response = new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        sHandler.post(new Runnable() {
            public void run()
            {
                sObserver.onPurchaseResponse(response);
            }
        });
    }

    public static void initiatePurchaseUpdatesRequest(Offset offset)
    {
        final PurchaseUpdatesResponse response;
        synchronized (PurchasingManager.class)
        {
            int from = Math.min(offset.position(), sReceipts.size());
            response = new PurchaseUpdatesResponse(USER_ID,
                    PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                    new LinkedHashSet<Receipt>(sReceipts.subList(from, sReceipts.size())),
                    Collections.<String>emptySet(), Offset.fromString(String.valueOf(sReceipts.size())), false);
        }
        sHandler.post(new Runnable() {
            public void run()
            {
                sObserver.onPurchaseUpdatesResponse(response);
            }
        });
    }
}
