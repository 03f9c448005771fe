package com.torlera.epicwarsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torlera.epicwarsaga.billing.Consts;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends GameTest
{
    @Test
    public void unpaidPurchaseFails() throws Exception
    {
        SagaRoot.startBuy("sword", 11, 0);
        waitFor("onBuyFinish(sword, 11, 1)");
    }

    @Test
    public void paidPurchaseSucceedsAndIsRestored() throws Exception
    {
        store.pay("shield");
        SagaRoot.startBuy("shield", 12, 0);
        waitFor("onBuyFinish(shield, 12, 0)");

        // A null product id makes startBuy restore purchases, with 14 as the restore's callback.
        SagaRoot.startBuy(null, 13, 14);
        waitFor("onRestorePurchasesFinish(14, false)");
        // The restored purchase must be reported before the restore finishes, as
        // PurchaseObserver's restore callback comes after the state changes.
        int restored = output().indexOf("onBuyFinish(shield, 0, 2)");
        assertTrue(restored >= 0 && restored < output().indexOf("onRestorePurchasesFinish"));
    }

    @Test
    public void secondPurchaseWhileOneIsUnderWayIsIgnored() throws Exception
    {
        SagaRoot.startBuy("axe", 15, 0);
        SagaRoot.startBuy("bow", 16, 0);
        waitFor("onBuyFinish(axe, 15, 1)");
        // Running the looper once more lets any queued work for the second purchase show up before
        // checking.
        idle();
        assertFalse(output().contains("bow"));
    }

    @Test
    public void noBillingServiceShowsTheDialogs()
    {
        // Binding happens when Main starts, so the failing bind only takes effect after the
        // relaunch.
        shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        relaunch();
        assertEquals(app.getString(R.string.cannot_connect_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SagaRoot.startBuy("sword", 17, 0);
        assertEquals(app.getString(R.string.billing_not_supported_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
