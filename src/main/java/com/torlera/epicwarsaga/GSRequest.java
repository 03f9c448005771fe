/*
 * Sends form-encoded POST requests for native code through the loopj AsyncHttpClient. The static
 * init and setCookie calls set User-Agent, Accept and Cookie values that each request reads when
 * run is called, and shutdown clears them. makeRequest builds a fresh client per call, fills its
 * params, stores the callback address as the tag and posts with a GSRequestListener that reports
 * the result.
 */
package com.torlera.epicwarsaga;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

class GSRequest extends AsyncHttpClient
{
	static String 			msUserAgent 							= "";
	static String			msAccept 								= "";
	static String			msCookieString 							= "";
	
	RequestParams 			mParams 								= null;
	int						mTag 									= 0;
	String					mURL 									= "";
	
	public						GSRequest()
	{
		mParams = new RequestParams();
	}
	
	public static void			init(String userAgent, String accept)
	{
		msUserAgent = userAgent;
		msAccept 	= accept;
	}
	public static void			shutdown()
	{
		msUserAgent 	= "";
		msAccept 		= "";
		msCookieString	= "";
	}
	/**
	 * Appends to one shared header value: setCookie("a","1") then setCookie("b","2") yields "a=1;
	 * b=2". A repeated name is appended again, not replaced.
	 */
	public static void			setCookie(String name, String value)
	{
		if (msCookieString.length() > 0)
			msCookieString += "; ";
		
		msCookieString += name + "=" + value;
	}
	public static void			makeRequest(String url, String params,int completeCallbackAddress)
	{
		GSRequest request = new GSRequest();
		// Params alternate name and value: "user|bob|level|3" gives two pairs. A trailing name
		// with no value is dropped, and an empty string splits to one element, so no values are
		// added.
		String[] pairs = params.split("\\|");
		
		int numPairs = pairs.length / 2;
		
		for (int i = 0; i < numPairs; ++i)
			request.addPostValue(pairs[i * 2], pairs[i * 2 + 1]);
		
		request.setTag(completeCallbackAddress);
		request.run(url, new GSRequestListener(request));
	}
	
	public void					addPostValue(String name, String value)
	{
		mParams.put(name, value);
	}
	public void					setTag(int tag)
	{
		mTag = tag;
	}
	public int					getTag()
	{
		return mTag;
	}
	public String				getURL()
	{
		return mURL;
	}
	public void					run(String url, BinaryHttpResponseHandler listener)
	{
		mURL = url;
		
		// The header values are read here, not when the request is built, so init and setCookie
		// must come before run.
		setUserAgent(msUserAgent);
		addHeader("Accept", msAccept);
		addHeader("Cookie", msCookieString);
		
		post(mURL, mParams, listener);
	}
}
