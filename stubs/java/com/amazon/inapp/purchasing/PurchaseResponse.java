/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

/**
 * Unlike Amazon's SDK, this stub's response gives no request id.
 */
public class PurchaseResponse
{
    public enum PurchaseRequestStatus
    {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    private final String mUserId;
    private final PurchaseRequestStatus mStatus;
    private final Receipt mReceipt;

    PurchaseResponse(String userId, PurchaseRequestStatus status, Receipt receipt)
    {
        mUserId = userId;
        mStatus = status;
        mReceipt = receipt;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus()
    {
        return mStatus;
    }

    public Receipt getReceipt()
    {
        return mReceipt;
    }
}
