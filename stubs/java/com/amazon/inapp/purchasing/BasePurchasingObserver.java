/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the SDK's answers on the main thread; each does nothing until overridden. */
public class BasePurchasingObserver
{
    public BasePurchasingObserver(Context context)
    {
    }

    public void onSdkAvailable(boolean isSandboxMode)
    {
    }

    public void onGetUserIdResponse(GetUserIdResponse response)
    {
    }

    public void onItemDataResponse(ItemDataResponse response)
    {
    }

    public void onPurchaseResponse(PurchaseResponse response)
    {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    {
    }
}
