package com.torlera.epicwarsaga.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;

import com.torlera.epicwarsaga.Main;
import com.torlera.epicwarsaga.SagaRoot;

public class DefaultPurchaseObserver extends PurchaseObserver implements BasePurchaseObserver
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
	
	// The helper object for sending purchase requests to
    // Play. It is our responsibility to call the result callbacks
    // from any response received from Play.
	private BillingService mBillingService = null;	
	private BasePurchaseObserver.CompleteListener mComleteListener = null;	
	private String mProductId = null;
	private int mCompleteCallbackAddress = 0;
	private int mRestoreFinishCallbackAddress = 0;
	
	/**
	 * Create a new PurchaseObserver.
	 * 
	 * @param activity The {@link Main} activity.
	 */
	public DefaultPurchaseObserver(Main activity) {
		super(activity, new Handler());
		
		mBillingService = new BillingService();
		mBillingService.setContext(activity);		
		    	
		// Register the ResponseHandler class for inApps purchases with this observer.
    	ResponseHandler.register(this);        
        
        boolean billingSupported = false;
        try{
        	billingSupported = mBillingService.checkBillingSupported();
        }
        catch (NullPointerException e){}        
                
        if (!billingSupported)
        	Main.get().showDialog(DIALOG_CANNOT_CONNECT_ID);		     
		
	}
	
	public void destroy(){
		// Unregister the ResponseHandler class for in-game purchases.
        ResponseHandler.unregister(this);

        // release the service, if necessary
        mBillingService.unbind();		
	}
	
	public void start(Main inActivity){
    	// Register the ResponseHandler class for inApps purchases with this observer.
    	ResponseHandler.register(this);        		
	}
	
	public void stop(){
    	// Unregister the ResponseHandler class for inApps purchases.
    	ResponseHandler.unregister(this);        		
	}
	
	public void pause(){}
	
	public void resume(){}
	
	public boolean isPurchasing(){
		return mProductId != null;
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
	
	public boolean startBuy(String inProductId, int inCompleteCallbackAddress){
		boolean bRes = true;
		
		if (!isPurchasing()){
			if (mRestoreFinishCallbackAddress != 0)
				bRes = false;
			else{
				mProductId = inProductId;
				mCompleteCallbackAddress = inCompleteCallbackAddress;
				boolean res = false;
				try{
					res = mBillingService.requestPurchase(mProductId, null);
				}
		        catch (NullPointerException e){  
					mProductId = null;
					mCompleteCallbackAddress = 0;
				}
				
				if (!res){
					Main.get().showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
					mProductId = null;
					mCompleteCallbackAddress = 0;
					bRes = false;
				}
			}
		}
		
		return bRes;
	}
	
	public boolean restorePurchases(int inCompleteCallbackAddress, int inRestoreFinishCallback){
		boolean res = !isPurchasing() && mCompleteCallbackAddress == 0 && mRestoreFinishCallbackAddress == 0;
		if (res){
			mCompleteCallbackAddress = inCompleteCallbackAddress;
			mRestoreFinishCallbackAddress = inRestoreFinishCallback;
			res = false;
			try{
				res = mBillingService.restoreTransactions();
			}
			catch (Exception e){
				
			}
		}
		return res;		
	}
	
	private void onPurchaseComplete(String inItemId, Consts.PurchaseState inPurchaseState){
		String product = mProductId;
		if (product == null)
			product = inItemId;
		if (mComleteListener != null)
			mComleteListener.onPurchaseComplete(product, mCompleteCallbackAddress, inPurchaseState);
		if (inPurchaseState != Consts.PurchaseState.REFUNDED){
			mProductId = null;
			mCompleteCallbackAddress = 0;			
		}
	}
    
    @Override
    public void onBillingSupported(boolean supported) {    	
        if (!supported){
        	Main.get().showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);    
        }    
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
        /*
		 * during re-installation still can receive onPurchaseStateChange Filter
		 * invalid operation(if item was puchaised while reinstallation of app)
		 */
		if (mRestoreFinishCallbackAddress != 0) {
			if (purchaseState == Consts.PurchaseState.PURCHASED){
				purchaseState = Consts.PurchaseState.REFUNDED;
			}
		}
        
        onPurchaseComplete(itemId, purchaseState);               
    }

    /**
     * This is called when we receive a response code from Google Play for a
     * RequestPurchase request that we made.
     */
    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            onPurchaseComplete(request.mProductId, Consts.PurchaseState.CANCELED);
        } else {
            onPurchaseComplete(request.mProductId, Consts.PurchaseState.CANCELED);
        }

    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions restoreTransactions,
            Consts.ResponseCode responseCode) {
        boolean bFinishedWithError = responseCode != Consts.ResponseCode.RESULT_OK;
        if (mRestoreFinishCallbackAddress != 0 && mComleteListener != null)        
        	mComleteListener.onRestorePurchasesFinish(mRestoreFinishCallbackAddress, bFinishedWithError);
        
        if (bFinishedWithError)
        	SagaRoot.showMessageBox("Error", "Error was occured while restoring purchases. (code: " + responseCode + ")");
        
        mCompleteCallbackAddress = 0;
		mRestoreFinishCallbackAddress = 0;		        
    }

	@Override
	public void setCompleteListener(CompleteListener inListener) {
		mComleteListener = inListener;		
	}	    
}
