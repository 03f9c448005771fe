/*
 * Bridges the in-app purchasing library's observer callbacks to a
 * BasePurchaseObserver.CompleteListener. startBuy and restorePurchases record the pending product
 * and callback values, then ask PurchasingManager for a purchase or a purchase-updates pass. Each
 * library response is handed to its own AsyncTask, whose doInBackground reports results through
 * onPurchaseComplete or onRestorePurchasesFinish. A non-null mProductId marks a purchase in flight
 * and a non-zero mRestoreFinishCallbackAddress marks a restore in flight, and each blocks the
 * other from starting. The user id lives in a static field, set by the user-id and purchase
 * responses, and purchase updates for any other user are dropped.
 */
package com.torlera.epicwarsaga.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.torlera.epicwarsaga.Main;

import java.util.Map;

public class AmazonPurchaseObserver extends BasePurchasingObserver implements BasePurchaseObserver
{
	
	private static final String TAG = "sas3bil_A";
	/**
	 * Preferences key under which the offset of the last processed purchase-updates page is stored
	 * as a string; it is read back to resume fetching receipts from that point.
	 */
	private static final String OFFSET = "offset";
	/**
	 * Receives purchase and restore results; it stays null until setCompleteListener is called,
	 * and every report checks it for null first.
	 */
	private BasePurchaseObserver.CompleteListener mComleteListener = null;	
	private String mProductId = null;
	/**
	 * Value handed back to the listener with each purchase report; it returns to 0 when a purchase
	 * finishes or a restore ends, and restorePurchases starts only while it is 0.
	 */
	private int mCompleteCallbackAddress = 0;
	/**
	 * Non-zero only while a restore runs; it blocks startBuy and is passed to
	 * onRestorePurchasesFinish when the restore ends.
	 */
	private int mRestoreFinishCallbackAddress = 0;
	/**
	 * Static, so it is shared by every instance; it starts empty, and restorePurchases refuses to
	 * run while it is null or empty.
	 */
	private static String msUserId = "";    
	
	public static void setUserId(String inUserId)
	{
		msUserId = inUserId;
	}

	public static String getUserId()
	{
		return msUserId;
	}

	
	private final Main mActivity;
	
	/**
	 * Create a new AmazonPurchaseObserver.
	 * 
	 * @param activity The {@link Activity}.
	 */
	public AmazonPurchaseObserver(Main activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public void setCompleteListener(BasePurchaseObserver.CompleteListener inListener){
		mComleteListener = inListener;
	}
	
	@Override
	public void destroy(){}
	
	@Override
	public void start(Main inActivity){
		// Registering is what lets PurchasingManager deliver the on...Response callbacks below to
		// this object.
		PurchasingManager.registerObserver(this);
	}
	
	@Override
	public void stop(){		
	}
	
	@Override
	public void resume(){
		// The answer arrives through GetUserIdAsyncTask, which then requests purchase updates from
		// the saved offset.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void pause(){}
	
	@Override
	public boolean startBuy(String inProductId, int inCompleteCallbackAddress){
		// A purchase starts only when none is in flight and no restore is running; otherwise
		// nothing is sent, yet the method still returns true.
		if (!isPurchasing() && mRestoreFinishCallbackAddress == 0){
			mProductId = inProductId;
			mCompleteCallbackAddress = inCompleteCallbackAddress;
			// If the request throws, the pending state is cleared so isPurchasing returns false
			// again and later buys are not blocked.
			try{
				PurchasingManager.initiatePurchaseRequest(inProductId);
			}
			catch (Exception e){
				mProductId = null;
				mCompleteCallbackAddress = 0;
			}
		}
		return true;			
	}
	
	@Override
	public boolean restorePurchases(int inCompleteCallbackAddress, int inRestoreFinishCallbackAddress){
		boolean res = true;		
		// Without a user id, which is set only after a successful user-id or purchase response,
		// this returns false; when busy it sends nothing but still returns true.
		if (msUserId == null || msUserId.length() == 0)
			res = false;
		else
		if (!isPurchasing() && mCompleteCallbackAddress == 0 && mRestoreFinishCallbackAddress == 0){
			mCompleteCallbackAddress = inCompleteCallbackAddress;
			mRestoreFinishCallbackAddress = inRestoreFinishCallbackAddress;
			// Starting at Offset.BEGINNING walks every receipt; PurchaseUpdatesAsyncTask follows
			// the pages and finally reports the restore as finished.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);						
		}
		return res;			
	}
	
	@Override
	public boolean isPurchasing(){
		return mProductId != null;
	}
			
	/**
	 * Falls back to mProductId when the response carries no SKU, as ALREADY_ENTITLED and FAILED
	 * do. In this class REFUNDED comes only from entitled receipts found by purchase updates, so
	 * those reports leave the pending purchase and its callback value in place. Every other state
	 * frees the slot for the next startBuy.
	 */
	private void onPurchaseComplete(String product, Consts.PurchaseState purchaseState){
		if (product == null)
			product = mProductId;
		if (mComleteListener != null)
			mComleteListener.onPurchaseComplete(product, mCompleteCallbackAddress, purchaseState);
		if (purchaseState != Consts.PurchaseState.REFUNDED)
		{
			mProductId = null;
			mCompleteCallbackAddress = 0;
		}
	}
	
    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        // Asks for the user id as soon as the library is available, because restorePurchases
        // cannot start without it.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        // Each response is handled in its own AsyncTask, so the handlers below read and write this
        // object's fields from background threads.
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }
   
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... responses) {
            PurchaseUpdatesResponse purchaseUpdatesResponse = responses[0];
            // The editor writes to Main.getPreferences(), the same store GetUserIdAsyncTask reads
            // the offset from.
            SharedPreferences.Editor sharedPreferencesEditor =  Main.getPreferences().edit();
            final String savedUserId = getUserId();
            boolean bRes = false;
            // Responses for a user other than the saved one are dropped: nothing is reported, no
            // offset is saved, and a running restore is not finished.
            if(!purchaseUpdatesResponse.getUserId().equals(savedUserId))
                bRes = false;
            else {

            	//Revoked SKUs are iterated but not handled
                for(final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
                }

                // Check the status of the response and enable the product returned if it is a successful transaction
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:
						for(final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                            final String sku = receipt.getSku();
	                        switch(receipt.getItemType()) {
	                              // Each entitled receipt is reported as REFUNDED, so
	                              // onPurchaseComplete keeps any pending purchase; consumable and
	                              // subscription receipts produce no report.
	                              case ENTITLED: //Entitled Items: This purchase does not expire.
	                            	onPurchaseComplete(sku, Consts.PurchaseState.REFUNDED);
	                                break;
	                              case CONSUMABLE: //Consumable Items: Consumables can be purchased multiple times.
	                                break;
	                              case SUBSCRIPTION: //Subscriptions:
	                                break;	                              
	                        }
	                        printReceipt(receipt);
                        }
                        // Saving the offset after each page lets the next updates request resume
                        // after the receipts already seen.
                        Offset newOffset = purchaseUpdatesResponse.getOffset();
                        //save the offset of the latest receipt processed
                        sharedPreferencesEditor.putString(OFFSET, newOffset.toString());
                        sharedPreferencesEditor.commit();
	                    //continue to process more purchase responses
	                    if(purchaseUpdatesResponse.isMore()) {
	                        // While more pages remain, the next one is requested from the new
	                        // offset; its response comes back through this task, and the restore
	                        // stays open until the last page.
	                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
	                    }
	                    else{
	                    	// On the last page the restore ends with inFailed false, and both
	                    	// callback values return to 0, which unblocks startBuy and
	                    	// restorePurchases.
	                    	if (mRestoreFinishCallbackAddress != 0 && mComleteListener != null)
	                    		mComleteListener.onRestorePurchasesFinish(mRestoreFinishCallbackAddress, false);
	                    	mCompleteCallbackAddress = 0;
		            		mRestoreFinishCallbackAddress = 0;
	                    }
    	                bRes = true;
                        break;
                    case FAILED:
                    	// A failed request ends the restore with inFailed true and clears the same
                    	// state, and no offset is saved.
                    	if (mRestoreFinishCallbackAddress != 0 && mComleteListener != null)
                    		mComleteListener.onRestorePurchasesFinish(mRestoreFinishCallbackAddress, true);
                    	mCompleteCallbackAddress = 0;
	            		mRestoreFinishCallbackAddress = 0;
                    	break;
                }
            }
            return bRes;            
        }
        
        protected void onPostExecute(Boolean result){
        	super.onPostExecute(result);
        	if (result){
        		
        	}
        	
        }
    }
    
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseResponse... responses) {
            PurchaseResponse purchaseResponse = responses[0];
            final String savedUserId = getUserId();
            
            // A purchase under a different user id switches the saved id and requests that user's
            // outstanding receipts. It starts from the offset stored in the preferences file named
            // after the previous id, or from the beginning if none is stored.
            if (!purchaseResponse.getUserId().equals(savedUserId)) {
                final String newUserId = purchaseResponse.getUserId();
                setUserId(newUserId);
	            //request any outstanding receipts, using the saved offset
                PurchasingManager.initiatePurchaseUpdatesRequest(
                        Offset.fromString(mActivity.getSharedPreferences(savedUserId,Activity.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
            }
            boolean bRes = false;
            // The purchase is reported whether or not the user changed above.
            switch(purchaseResponse.getPurchaseRequestStatus()) {
                //Indicates that this itemType was entitled to have purchase entitlement granted.
                case ALREADY_ENTITLED:   
                	// ALREADY_ENTITLED carries no SKU, so onPurchaseComplete falls back to
                	// mProductId and reports PURCHASED.
                	onPurchaseComplete(null, Consts.PurchaseState.PURCHASED); 
                	bRes = true;
                	break;
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    onPurchaseComplete(receipt.getSku(), Consts.PurchaseState.PURCHASED);              
                    printReceipt(receipt);
                    bRes = true;
                    break;
                case FAILED:
                	// FAILED and INVALID_SKU both report CANCELED for the pending product and free
                	// the purchase slot.
                	onPurchaseComplete(null, Consts.PurchaseState.CANCELED); 
                	break;

                case INVALID_SKU:
                	onPurchaseComplete(null, Consts.PurchaseState.CANCELED); 
                	break;   
            }

            return bRes;
        }
        
        @Override
        protected void onPostExecute(Boolean result){
        	super.onPostExecute(result);
        	if (result){
        		
        	}
        }
    }
    
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(ItemDataResponse... responses) {
            final ItemDataResponse itemDataResponse = responses[0];
            switch (itemDataResponse.getItemDataRequestStatus()) {
                // Falling through lets a partial result go through the same item-map walk as
                // SUCCESSFUL.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    //Get unavailable SKUs. Developer should ensure none of these skus are shown as
                    //purchasable items in their application.
                    for(String sku : itemDataResponse.getUnavailableSkus()) {
                    }
                    // Fall through to handle successful response.
                case SUCCESSFUL:
                    final Map<String, Item> items = itemDataResponse.getItemData();
                    for(String key : items.keySet()) {
                        Item item = items.get(key);              
                    }
                    break;
                case FAILED:
                    break;
            }
            return null;
        }
    }
    
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GetUserIdResponse... responses) {
        	final GetUserIdResponse getUserIdResponse = responses[0];
            boolean bRes = false;
            // Only a SUCCESSFUL status updates the saved user id; on failure the old id, possibly
            // empty, stays.
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                String userId = getUserIdResponse.getUserId();
                setUserId(userId);
                bRes = true;
            }
            return bRes;      	
        }
        
        @Override
        protected void onPostExecute(Boolean result){
        	super.onPostExecute(result);
        	if (result){
        		// Runs on the main thread once the id is set. It resumes purchase updates from the
        		// offset saved in Main.getPreferences(), or from the beginning when none is
        		// stored. On the final page, PurchaseUpdatesAsyncTask clears both callback values
        		// even when no restore is running.
        		final Offset offset = Offset.fromString(Main.getPreferences().getString(OFFSET, Offset.BEGINNING.toString()));
        		PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        	}
        }
    }

    /**
     * Called for every receipt processed by both the purchase and the purchase-updates handlers.
     */
    private void printReceipt(Receipt receipt) {
    }
}
