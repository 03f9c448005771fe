/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

/** A position in the user's receipts: the number of receipts before it. */
public class Offset
{
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String mValue;

    private Offset(String value)
    {
        mValue = value;
    }

    public static Offset fromString(String value)
    {
        return BEGINNING.mValue.equals(value) ? BEGINNING : new Offset(value);
    }

    int position()
    {
        return (this == BEGINNING) ? 0 : Integer.parseInt(mValue);
    }

    @Override
    public String toString()
    {
        return mValue;
    }
}
