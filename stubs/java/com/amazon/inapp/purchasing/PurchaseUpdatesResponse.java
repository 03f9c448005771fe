/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Unlike Amazon's SDK, this stub's response gives no request id.
 */
public class PurchaseUpdatesResponse
{
    public enum PurchaseUpdatesRequestStatus
    {
        SUCCESSFUL, FAILED
    }

    private final String mUserId;
    private final PurchaseUpdatesRequestStatus mStatus;
    private final Set<Receipt> mReceipts;
    private final Set<String> mRevokedSkus;
    private final Offset mOffset;
    private final boolean mMore;

    PurchaseUpdatesResponse(String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts,
            Set<String> revokedSkus, Offset offset, boolean more)
    {
        mUserId = userId;
        mStatus = status;
        mReceipts = receipts;
        mRevokedSkus = revokedSkus;
        mOffset = offset;
        mMore = more;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
    {
        return mStatus;
    }

    public Set<Receipt> getReceipts()
    {
        return mReceipts;
    }

    public Set<String> getRevokedSkus()
    {
        return mRevokedSkus;
    }

    public Offset getOffset()
    {
        return mOffset;
    }

    public boolean isMore()
    {
        return mMore;
    }
}
