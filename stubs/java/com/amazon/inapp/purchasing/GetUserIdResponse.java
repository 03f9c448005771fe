/* Stand-in for Amazon's In-App Purchasing SDK, which can't be had here: see PurchasingManager. */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
    public enum GetUserIdRequestStatus
    {
        SUCCESSFUL, FAILED
    }

    private final GetUserIdRequestStatus mStatus;
    private final String mUserId;

    GetUserIdResponse(GetUserIdRequestStatus status, String userId)
    {
        mStatus = status;
        mUserId = userId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus()
    {
        return mStatus;
    }

    public String getUserId()
    {
        return mUserId;
    }
}
