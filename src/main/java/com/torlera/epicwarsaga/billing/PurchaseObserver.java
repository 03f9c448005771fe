package com.torlera.epicwarsaga.billing;

import android.app.Activity;
import android.os.Handler;

import com.torlera.epicwarsaga.billing.BillingService.RequestPurchase;
import com.torlera.epicwarsaga.billing.BillingService.RestoreTransactions;
import com.torlera.epicwarsaga.billing.Consts.PurchaseState;
import com.torlera.epicwarsaga.billing.Consts.ResponseCode;

/**
 * Receives the answers of Google Play's billing service through {@link ResponseHandler}. Each
 * callback runs on the thread of the Handler given to the constructor.
 */
public abstract class PurchaseObserver
{
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    /** Whether the billing service supports in-app purchases. */
    public abstract void onBillingSupported(boolean supported);

    /** A purchase changed its state: bought, cancelled or refunded. */
    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    /** The response code of a purchase request. */
    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    /** The response code of a restore request, after the restored purchases' state changes. */
    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    void post(Runnable callback) {
        mHandler.post(callback);
    }
}
