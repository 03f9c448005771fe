/* Stand-in for Tequila Planet's TQPSmart SDK, which can't be had here: see TQPSmartApplication. */
package com.tqm.tqpsmart;

public class VirtualGoodDetails
{
    private final String mId;
    private final String mQuantity;
    private final String mTariff;
    private final String mCurrency;

    public VirtualGoodDetails(String id, String quantity, String tariff, String currency)
    {
        mId = id;
        mQuantity = quantity;
        mTariff = tariff;
        mCurrency = currency;
    }

    public String getId()
    {
        return mId;
    }

    public String getQuantity()
    {
        return mQuantity;
    }

    public String getTariff()
    {
        return mTariff;
    }

    public String getCurrency()
    {
        return mCurrency;
    }
}
