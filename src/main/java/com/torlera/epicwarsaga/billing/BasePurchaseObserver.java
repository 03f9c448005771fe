/*
 * Contract for a store-specific billing observer: lifecycle hooks, starting a purchase or a
 * restore, and a busy check. Results come back through CompleteListener, which receives the
 * callback value passed in when the purchase or restore began.
 */
package com.torlera.epicwarsaga.billing;

import com.torlera.epicwarsaga.Main;

public interface BasePurchaseObserver
{	
	public interface CompleteListener{
		public void onPurchaseComplete(String inItemId, int inCompleteCallbackAddress, Consts.PurchaseState inPurchaseState);
		public void onRestorePurchasesFinish(int inRestoreFinishCallbackAddress, boolean inFailed);
	}	
	public void destroy();
	public void start(Main inActivity);
	public void stop();
	public void resume();
	public void pause();
		
	public boolean startBuy(String inProductId, int inCompleteCallbackAddress);
	public boolean restorePurchases(int inCompleteCallbackAddress, int inRestoreFinishCallbackAddress);
	public boolean isPurchasing();
	public void setCompleteListener(CompleteListener inListener);
}
