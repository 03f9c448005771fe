/*
 * Each static method reads the observer once into a local, so the posted Runnable calls that same
 * observer even if unregister runs before it does. register replaces any earlier observer, and
 * callbacks run later on the observer's Handler thread, not the caller's.
 */
package com.torlera.epicwarsaga.billing;

import com.torlera.epicwarsaga.billing.BillingService.RequestPurchase;
import com.torlera.epicwarsaga.billing.BillingService.RestoreTransactions;
import com.torlera.epicwarsaga.billing.Consts.PurchaseState;
import com.torlera.epicwarsaga.billing.Consts.ResponseCode;

/**
 * Hands the answers of {@link BillingService} to the registered {@link PurchaseObserver}, which runs
 * each on its Handler's thread. Answers that come while no observer is registered are dropped.
 */
public class ResponseHandler
{
    private static PurchaseObserver sPurchaseObserver = null;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Clears whatever is registered, even when it is not the observer passed in.
        sPurchaseObserver = null;
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
    }

    static void purchaseResponse(final PurchaseState purchaseState, final String productId,
            final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    // The quantity is always 1, since the parsed orders carry none.
                    observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
                }
            });
    }

    static void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
    }

    static void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, responseCode);
                }
            });
    }
}
