/*
 * Collects the status code and body of one GSRequest. When the request finishes, it hands the url,
 * code, callback address and body to native code on the game thread.
 */
package com.torlera.epicwarsaga;

import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.client.HttpResponseException;

class GSRequestListener extends BinaryHttpResponseHandler
{
	int				mResponseCode = 0;
	byte[]			mResponseData;
	
	GSRequest		mRequest;
	
	public			GSRequestListener(GSRequest request)
	{
		// Only responses of this content type are accepted.
		super(new String[] {"application/octet-stream"});
		
		mRequest = request;
	}
	
    @Override
    public void		onSuccess(byte[] response) 
    {
    	if (response != null)
    	{
    		mResponseCode = 200;
    		mResponseData = response;
    	}
    }
    @Override
    public void		onFailure(Throwable t, byte[] response)
    {
    	// Failures without an HTTP status, such as a failed connection, leave the code at 0 but
    	// still keep any body.
    	if (t instanceof HttpResponseException)
    	{
    		HttpResponseException e = (HttpResponseException)t;
    		
    		mResponseCode = e.getStatusCode();
    	}
    	mResponseData = response;
    }
    @Override
    public void		onFinish()
    {
    	final int completeCallbackAddress	= mRequest.getTag();
		final String url 					= mRequest.getURL();
		final int code						= mResponseCode;
		
		Main activity = Main.get();
		
		if (activity != null)
		{
			activity.runInGameThread(new Runnable(){
			    public void run(){
			    	// The body is read when this runs, and its length is passed as the size, or 0
			    	// when it is null.
			    	SagaRoot.onGSRequestResult(url, code, completeCallbackAddress, mResponseData, ((mResponseData != null) ? mResponseData.length : 0));
			    }
			});
			
			mRequest = null;
		}
    }
}
