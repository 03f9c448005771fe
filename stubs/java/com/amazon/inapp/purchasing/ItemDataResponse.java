/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Unlike Amazon's SDK, whose responses also give a request id, this stub has none.
 */
public class ItemDataResponse
{
    public enum ItemDataRequestStatus
    {
        SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
    }

    private final ItemDataRequestStatus mStatus;
    private final Set<String> mUnavailableSkus;
    private final Map<String, Item> mItemData;

    ItemDataResponse(ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> itemData)
    {
        mStatus = status;
        mUnavailableSkus = unavailableSkus;
        mItemData = itemData;
    }

    public ItemDataRequestStatus getItemDataRequestStatus()
    {
        return mStatus;
    }

    public Set<String> getUnavailableSkus()
    {
        return mUnavailableSkus;
    }

    public Map<String, Item> getItemData()
    {
        return mItemData;
    }
}
