package com.torlera.epicwarsaga;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class DownloadTask extends AsyncTask<Void, Void, Void>
{
	private  String	mURL 						= "";
	private  String	mDest 						= "";
	private  int	mCompleteCallbackAddress	= 0;
	private  int	mProgressCallbackAddress	= 0;
	private  byte[]	mData 						= null;
	private  int	mReceived 					= 0;
	
	public			DownloadTask(String url, String dest, int completeCallbackAddress, int progressCallbackAddress)
	{
		mURL 						= url;
		mDest 						= dest;
		mCompleteCallbackAddress	= completeCallbackAddress;
		mProgressCallbackAddress	= progressCallbackAddress;
	}
	
	@Override
	protected Void 	doInBackground(Void... params)
	{
		// With a destination the body goes to that file and no data is reported; else it is kept
		// in memory. A failed or stopped download reports null data and 0 received.
		File file = (mDest != null && mDest.length() > 0) ? new File(mDest) : null;
		OutputStream out = null;
		
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(mURL).openConnection();
			
			connection.setConnectTimeout(5000);
			
			// getInputStream throws for an HTTP error status.
			InputStream in = connection.getInputStream();
			int total = connection.getContentLength();
			byte[] buffer = new byte[8192];
			
			out = (file != null) ? new FileOutputStream(file) : new ByteArrayOutputStream();
			
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
				mReceived += n;
				
				if (!onProgress(mReceived, total))
					throw new IOException("Download stopped");
			}
			in.close();
			out.close();
			
			if (file == null)
				mData = ((ByteArrayOutputStream) out).toByteArray();
		}
		catch (Exception e)
		{
			mReceived = 0;
			
			if (out != null)
			{
				try { out.close(); } catch (IOException ignored) {}
				
				// No partial file is left behind.
				if (file != null)
					file.delete();
			}
		}
		
		return null;
	}
	
	/* Asks the game thread whether to go on, when a progress callback was given */
	private boolean	onProgress(final int received, final int total) throws Exception
	{
		Main act = Main.get();
		
		if (mProgressCallbackAddress == 0 || act == null)
			return true;
		
		FutureTask<Boolean> answer = new FutureTask<Boolean>(new Callable<Boolean>(){
			public Boolean call(){
				return SagaRoot.onDownloadProgress(mURL, mProgressCallbackAddress, received, total);
			}
		});
		
		act.runInGameThread(answer);
		
		return answer.get();
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		Main.runInGameThreadIfAlive(new Runnable(){
		    public void run(){
		    	SagaRoot.onDownloadComplete(mURL, mCompleteCallbackAddress, mData, mReceived);
		    }
		});
	}
}
