/*
 * Tests the in-app store paths. The Amazon build is launched by setting a system property around
 * relaunch() and buys through PurchasingManager. The default start lists and sells goods through
 * TQPSmartApplication. A purchase succeeds only for an item a test has paid for first, and each
 * outcome is read from the callback lines in output().
 */
package com.torlera.epicwarsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.tqm.tqpsmart.TQPSmartApplication;
import com.tqm.tqpsmart.VirtualGoodDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;

public class StoresTest extends GameTest
{
    private void launchAmazonBuild() throws Exception
    {
        // The property is set only around relaunch and cleared in finally, so later tests start
        // without it.
        System.setProperty("epicwarsaga.amazon", "true");
        try
        {
            relaunch();
        }
        finally
        {
            System.clearProperty("epicwarsaga.amazon");
        }
        // The start fetches the user id, then purchase updates that end by clearing the callback
        // addresses: they run on AsyncTask's serial executor, so a task queued behind them waits.
        for (int i = 0; !Main.getPreferences().contains("offset") && i < 500; ++i, Thread.sleep(10))
            idle();
        FutureTask<Void> started = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(started);
        // get() returns only once this empty task has run.
        started.get();
    }

    @Test
    public void amazonPurchaseFailsUnpaidAndSucceedsPaid() throws Exception
    {
        launchAmazonBuild();
        // Without pay the purchase ends with code 1. After pay("bow") the next purchase ends with
        // 0.
        SagaRoot.startBuy("axe", 31, 0);
        waitFor("onBuyFinish(axe, 31, 1)");
        PurchasingManager.pay("bow");
        SagaRoot.startBuy("bow", 32, 0);
        waitFor("onBuyFinish(bow, 32, 0)");
    }

    @Test
    public void amazonRestoreReportsEntitledPurchases() throws Exception
    {
        launchAmazonBuild();
        PurchasingManager.pay("ring");
        SagaRoot.startBuy("ring", 33, 0);
        waitFor("onBuyFinish(ring, 33, 0)");
        // A null SKU with 35 as the last argument asks for a restore. The paid ring is reported
        // again with tag 0 and code 2 before the restore finishes.
        SagaRoot.startBuy(null, 34, 35);
        waitFor("onRestorePurchasesFinish(35, false)");
        assertTrue(output().contains("onBuyFinish(ring, 0, 2)"));
    }

    @Test
    public void tequilaShowsItsAdOnceThenListsAndSellsGoods() throws Exception
    {
        TQPSmartApplication.setVirtualGoodDetails(new VirtualGoodDetails[] {new VirtualGoodDetails("g1", "100", "0.99", "EUR")});
        SagaRoot.tequilaRequestItems();
        assertTrue(output().contains("tequilaClearItems()"));
        assertFalse(output().contains("tequilaAddItem"));
        // The first listing only clears, and goods are added only after the ad has been shown once
        // as a single dialog.
        SagaRoot.showTequilaPlanetAd();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        SagaRoot.tequilaRequestItems();
        assertTrue(output().contains("tequilaAddItem(g1, 100, 0.99, EUR)"));
        SagaRoot.startTequilaBuy("g1");
        // Unpaid, the purchase ends with 0. After TQPSmartApplication.pay it ends with 1.
        waitFor("onTequilaBuyFinish(0, g1, 100)");
        TQPSmartApplication.pay("g1");
        SagaRoot.startTequilaBuy("g1");
        waitFor("onTequilaBuyFinish(1, g1, 100)");
        SagaRoot.startTequilaBuy("g2");
        idle();
        // An unknown good, g2, produces no callback, so after idle the log still holds exactly
        // two.
        assertEquals(2, output().split("onTequilaBuyFinish").length - 1);
    }
}
