/* Stand-in for Tequila Planet's TQPSmart SDK, which can't be had here: see TQPSmartApplication. */
package com.tqm.tqpsmart;

public interface PaymentListener
{
    /** status 1 means paid */
    void notifyPaymentStatus(int status);
}
