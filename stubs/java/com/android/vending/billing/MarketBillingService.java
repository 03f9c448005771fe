/*
 * Stand-in for Google Play's in-app billing service, version 2, which can't be had here: a plain
 * in-process store. It answers each request at once and sends the rest as broadcasts. A purchase
 * ends as cancelled by the user, unless a test's own call to pay() has marked that product paid;
 * a restore reports the products bought before.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torlera.epicwarsaga.billing.Consts;
import com.torlera.epicwarsaga.billing.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarketBillingService extends IMarketBillingService.Stub
{
    private final Context mContext;
    private final Set<String> mPaid = new HashSet<String>();
    private final List<String> mBought = new ArrayList<String>();
    private long mNextRequestId = 1;

    public MarketBillingService(Context context)
    {
        mContext = context;
    }

    /** Marks a product paid: its next purchase succeeds. */
    public void pay(String productId)
    {
        mPaid.add(productId);
    }

    @Override
    public Bundle sendBillingRequest(Bundle request)
    {
        String method = request.getString(Consts.BILLING_REQUEST_METHOD);
        Bundle answer = new Bundle();
        ResponseCode code = ResponseCode.RESULT_OK;

        // Unlike Google Play's version 2 service, a purchase here returns no PURCHASE_INTENT to
        // launch and sends no IN_APP_NOTIFY. The purchase state is broadcast at once.
        if (Consts.REQUEST_PURCHASE.equals(method) || Consts.RESTORE_TRANSACTIONS.equals(method))
        {
            long requestId = mNextRequestId++;
            String productId = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
            ResponseCode result = ResponseCode.RESULT_OK;

            answer.putLong(Consts.BILLING_RESPONSE_REQUEST_ID, requestId);
            if (Consts.RESTORE_TRANSACTIONS.equals(method))
                sendPurchases(mBought);
            else if (mPaid.remove(productId))
            {
                mBought.add(productId);
                sendPurchases(Collections.singletonList(productId));
            }
            else
                result = ResponseCode.RESULT_USER_CANCELED;
            sendResponseCode(requestId, result);
        }
        else if (!Consts.CHECK_BILLING_SUPPORTED.equals(method))
            code = ResponseCode.RESULT_DEVELOPER_ERROR;

        answer.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
        return answer;
    }

    private void sendPurchases(List<String> productIds)
    {
        try
        {
            JSONArray orders = new JSONArray();
            for (String productId : productIds)
                orders.put(new JSONObject().put("productId", productId)
                        .put("purchaseState", Consts.PurchaseState.PURCHASED.ordinal())
                        .put("purchaseTime", System.currentTimeMillis()));
            // Unlike the real service, the signed data carries no nonce and no signature extra is
            // sent.
            mContext.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
                    .putExtra(Consts.INAPP_SIGNED_DATA, new JSONObject().put("orders", orders).toString()));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void sendResponseCode(long requestId, ResponseCode code)
    {
        mContext.sendBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE)
                .putExtra(Consts.INAPP_REQUEST_ID, requestId)
                .putExtra(Consts.INAPP_RESPONSE_CODE, code.ordinal()));
    }
}
