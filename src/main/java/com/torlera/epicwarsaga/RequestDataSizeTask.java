/*
 * Fetches a URL's size with a HEAD request on a background thread. It then reports the size to
 * native code on the game thread, together with the caller's callback address.
 */
package com.torlera.epicwarsaga;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

class RequestDataSizeTask extends AsyncTask<Void, Void, Void>
{
	private  String	mURL 						= "";
	private  int	mExpectedLength 			= 0;
	private  int	mCompleteCallbackAddress	= 0;
	
	public			RequestDataSizeTask(String url, int completeCallbackAddres)
	{
		mURL 						= url;
		mCompleteCallbackAddress	= completeCallbackAddres;
	}
	
	@Override
	protected Void 	doInBackground(Void... params)
	{
		try
		{
			URL url = new URL(mURL);
			
			HttpURLConnection conection = (HttpURLConnection) url.openConnection();
			
			conection.setRequestMethod("HEAD");
			conection.setConnectTimeout(5000);
			
			// Reads the Content-Length header, which gives -1 when the server omits it; the value
			// stays 0 when opening or connecting throws.
			mExpectedLength	= conection.getContentLength();
			
		} 
        catch(Exception e) 
        {
        }
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	 {
		Main act = Main.get();
		
		// If the activity is gone, the result is dropped.
		if (act != null)
		{
			act.runInGameThread(new Runnable(){
			    public void run(){
			    	SagaRoot.onRequestDataSizeComplete(mURL, mCompleteCallbackAddress, mExpectedLength);
			    }
			});
		}
	 }
}
