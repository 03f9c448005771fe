package com.torlera.epicwarsaga.billing;

import android.app.AlertDialog;
import android.app.Dialog;

import com.torlera.epicwarsaga.Main;
import com.torlera.epicwarsaga.SagaRoot;

public class PurchaseCenter implements BasePurchaseObserver.CompleteListener
{	
    /**
     * The standard Google Play ID dialog.
     */
    public static final int DIALOG_CANNOT_CONNECT_ID = 1;

    /**
     * Google Play ID dialog that reports that in-app billing is not yet
     * supported.
     */
    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;	
	
    protected static final String TAG = "sas3bil";

    protected static final String RESTORE_KEY = "purchasesRestored";
    
	// Store-specific observer that performs the actual purchases
	private BasePurchaseObserver mPurchaseObserver = null;
	
	/**
	 * Create a new PurchaseCenter.
	 * 
	 * @param activity The {@link Main} activity.
	 */
	public PurchaseCenter(Main activity) {
		if (SagaRoot.isAmazonBuild())
			mPurchaseObserver = new AmazonPurchaseObserver(activity);
		else
			mPurchaseObserver = new DefaultPurchaseObserver(activity);
		if (mPurchaseObserver != null)
			mPurchaseObserver.setCompleteListener(this);
		
        
	}
	
	public void destroy(){
		if (mPurchaseObserver != null)
			mPurchaseObserver.destroy();
	}
	
	public void start(Main inActivity){
		if (mPurchaseObserver != null)
			mPurchaseObserver.start(inActivity);
	}
	
	public void stop(){
		if (mPurchaseObserver != null)
			mPurchaseObserver.stop();
	}
	
	public void resume(){
		if (mPurchaseObserver != null)
			mPurchaseObserver.resume();
	}
	
	/**
     * Creates a standard {@link AlertDialog}.
     * 
     * @param titleId The title in as a resource Id.
     * @param messageId The message in as a resource Id.
     * @return The new {@link Dialog}.
     */
    public static Dialog createDialog(int titleId, int messageId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Main.get());
        alertBuilder.setTitle(titleId);
        alertBuilder.setIcon(android.R.drawable.stat_sys_warning);
        alertBuilder.setMessage(messageId);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(android.R.string.ok, null);
        return alertBuilder.create();
    }	
	
	public boolean startBuy(String inProductId, int inCompleteCallbackAddress, int inRestoreFinishCallback){
		return inRestoreFinishCallback != 0 ? 
				mPurchaseObserver.restorePurchases(inCompleteCallbackAddress, inRestoreFinishCallback) :
				mPurchaseObserver.startBuy(inProductId, inCompleteCallbackAddress);
	}	

	@Override
	public void onPurchaseComplete(final String inItemId, final int inCompleteCallbackAddress, final Consts.PurchaseState inPurchaseState) 
	{
		Main.get().runInGameThread(new Runnable(){
			@Override
			public void run() 
			{
				if (inItemId != null){
					if (inPurchaseState == Consts.PurchaseState.REFUNDED)						
							SagaRoot.onBuyFinish(inItemId, 0, 2);
					else
						SagaRoot.onBuyFinish(inItemId, inCompleteCallbackAddress, inPurchaseState == Consts.PurchaseState.PURCHASED ? 0 : 1);	
				}
			}
		});
	}		
	 
	@Override
	public void onRestorePurchasesFinish(final int inRestoreFinishCallbackAddress, final boolean inFailed) 
	{
		Main.get().runInGameThread(new Runnable(){
			@Override
			public void run(){
				SagaRoot.onRestorePurchasesFinish(inRestoreFinishCallbackAddress, inFailed);
			}
		});
		
	}    
}
