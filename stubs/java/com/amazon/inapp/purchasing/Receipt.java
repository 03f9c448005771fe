/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

public class Receipt
{
    private final String mSku;
    private final Item.ItemType mItemType;

    Receipt(String sku, Item.ItemType itemType)
    {
        mSku = sku;
        mItemType = itemType;
    }

    public String getSku()
    {
        return mSku;
    }

    public Item.ItemType getItemType()
    {
        return mItemType;
    }
}
