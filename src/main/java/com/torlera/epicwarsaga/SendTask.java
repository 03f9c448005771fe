/*
 * Posts a byte array to a URL in the background and hands the server's answer body and HTTP status
 * to the game through SagaRoot.onSendComplete on the game thread. doInBackground fills mAnswer and
 * mStatus, and onPostExecute, which AsyncTask runs after it, passes them on even when the send
 * failed.
 */
package com.torlera.epicwarsaga;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class SendTask extends AsyncTask<Void, Void, Void>
{
	private  String	mURL 						= "";
	private  byte[]	mData 						= null;
	private  int	mCompleteCallbackAddress	= 0;
	private  byte[]	mAnswer 					= null;
	private  int	mStatus 					= 0;
	
	public			SendTask(String url, byte[] data, int completeCallbackAddress)
	{
		mURL 						= url;
		mData 						= data;
		mCompleteCallbackAddress	= completeCallbackAddress;
	}
	
	@Override
	protected Void 	doInBackground(Void... params)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(mURL).openConnection();
			
			connection.setConnectTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			
			OutputStream out = connection.getOutputStream();
			
			// A null mData throws here, and the catch then leaves the status 0.
			out.write(mData);
			out.close();
			
			// The status and body are reported for error statuses too; with no answer at all the
			// status stays 0 and the answer null.
			int status = connection.getResponseCode();
			// getInputStream throws for a status of 400 or more, so the error stream is read
			// instead; getErrorStream can return null when there is no body, hence the check
			// below.
			InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			
			if (in != null)
			{
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
					answer.write(buffer, 0, n);
				in.close();
			}
			mAnswer = answer.toByteArray();
			// Set last, so a failure while reading leaves the status 0 and the answer null.
			mStatus = status;
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		Main.runInGameThreadIfAlive(new Runnable(){
		    public void run(){
		    	SagaRoot.onSendComplete(mAnswer, mCompleteCallbackAddress, mStatus);
		    }
		});
	}
}
