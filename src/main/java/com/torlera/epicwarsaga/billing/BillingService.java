/*
 * Each request first goes through runRequest: when connected it runs at once, else the service is
 * bound and the request queued until onServiceConnected drains the queue in order. run sends a
 * Bundle; immediate failures go straight to the request's responseCodeReceived, while accepted
 * ones wait in mSentRequests under their id until onReceive gets the matching broadcast.
 * Purchase-state broadcasts are parsed into one ResponseHandler.purchaseResponse per order.
 * setContext must be called before any request, since binding and run both use the context.
 */
package com.torlera.epicwarsaga.billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.torlera.epicwarsaga.billing.Consts.PurchaseState;
import com.torlera.epicwarsaga.billing.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Client of Google Play's in-app billing service, version 2. Requests go to the bound service; a
 * request's answer holds its response code and request id, and the final response code of each
 * request id and the purchases' state changes come later as broadcasts. Every answer is handed on
 * through {@link ResponseHandler}.
 */
public class BillingService extends BroadcastReceiver implements ServiceConnection
{
    private Context mContext = null;
    private IMarketBillingService mService = null;
    /**
     * True while the receiver is registered and the bind succeeded; it guards against binding
     * twice and tells unbind whether there is anything to undo.
     */
    private boolean mBound = false;

    // Requests waiting for the service to connect, and sent ones waiting for their response code.
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Entries are removed when their broadcast arrives, so a repeated broadcast for the same id
     * finds nothing and is dropped.
     */
    private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    /**
     * Subclasses give the method name, may add parameters and choose where the response code goes.
     */
    abstract class BillingRequest {
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /**
         * Sends the request, or queues it until the service connects.
         * @return false when the billing service can't be reached
         */
        boolean runRequest() {
            if (mService != null)
                return run();
            // When binding fails the request is not queued and the caller gets false.
            if (!bindToMarketBillingService())
                return false;
            mPendingRequests.add(this);
            return true;
        }

        boolean run() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            addParams(request);
            try {
                Bundle response = mService.sendBillingRequest(request);
                // A missing code counts as RESULT_ERROR, and so does any number past the enum,
                // through ResponseCode.valueOf.
                ResponseCode responseCode = ResponseCode.valueOf(response.getInt(
                        Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
                long requestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
                // An accepted request with an id is answered later by a RESPONSE_CODE broadcast.
                if (responseCode == ResponseCode.RESULT_OK && requestId >= 0)
                    mSentRequests.put(requestId, this);
                else
                    responseCodeReceived(responseCode);
                return true;
            } catch (RemoteException e) {
                // mBound stays true, so the next runRequest queues its request, and it waits for
                // the next onServiceConnected.
                mService = null;
                return false;
            }
        }

        /**
         * Only RequestPurchase adds parameters.
         */
        void addParams(Bundle request) {
        }

        abstract void responseCodeReceived(ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(Consts.CHECK_BILLING_SUPPORTED);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            // Only RESULT_OK counts as supported; every other code, errors included, reports
            // false.
            ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super(Consts.REQUEST_PURCHASE);
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // The payload is optional, and its key is left out when null.
            if (mDeveloperPayload != null)
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            // Overload resolution on the static type sends this to the purchase handler;
            // RestoreTransactions reaches the restore handler the same way.
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(Consts.RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** @return false when the billing service can't be reached; the answer comes through ResponseHandler */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    /**
     * When never bound this only clears mService.
     */
    public void unbind() {
        if (mBound) {
            mContext.unregisterReceiver(this);
            mContext.unbindService(this);
            mBound = false;
        }
        mService = null;
    }

    private boolean bindToMarketBillingService() {
        if (!mBound) {
            IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
            filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
            // The broadcasts come from the store's app, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= 33)
                mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            else
                mContext.registerReceiver(this, filter);
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
            mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // The receiver is unregistered again so a later attempt can register it anew.
            if (!mBound)
                mContext.unregisterReceiver(this);
        }
        return mBound;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // The loop stops once a run fails and sets mService to null, leaving the rest queued for
        // the next connection.
        while (mService != null && !mPendingRequests.isEmpty())
            mPendingRequests.removeFirst().run();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Queued requests stay queued until the service connects again.
        mService = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
        } else if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
            // A missing id reads as -1, which no sent request has, so such a broadcast is dropped.
            BillingRequest request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
            if (request != null)
                request.responseCodeReceived(ResponseCode.valueOf(intent.getIntExtra(
                        Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
        }
    }

    // The signed data is JSON: {"orders": [{"productId", "purchaseState", "purchaseTime", "developerPayload"}, ...]}.
    private void purchaseStateChanged(String signedData) {
        try {
            // Bad JSON or a missing field throws and ends the loop, but orders before that one
            // have already been handed on.
            JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
            for (int i = 0; i < orders.length(); ++i) {
                JSONObject order = orders.getJSONObject(i);
                // A missing purchaseTime gives 0, a missing payload null, and an unknown state
                // CANCELED.
                ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optLong("purchaseTime"),
                        order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
        }
    }
}
