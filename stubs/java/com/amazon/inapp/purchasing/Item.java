/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

public class Item
{
    public enum ItemType
    {
        CONSUMABLE, ENTITLED, SUBSCRIPTION
    }
}
