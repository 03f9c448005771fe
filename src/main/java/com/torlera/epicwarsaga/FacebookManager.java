package com.torlera.epicwarsaga;

import android.os.AsyncTask;

import com.facebook.Facebook;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's door to the Facebook SDK for the app id that initFb gives. Each action ends in one
 * onFacebookResult on the game thread: true with its data, or false with none.
 */
public class FacebookManager
{
	/* params: the permissions, comma-separated; data: the access token */
	public static final int	ACTION_SIGN_IN		= 0;
	public static final int	ACTION_SIGN_OUT		= 1;
	/* params: the graph path, then names and values, all separated by '|'; data: the answer's body */
	public static final int	ACTION_REQUEST		= 2;
	
	Facebook				mFacebook			= null;
	
	public void				initFb(String appId)
	{
		mFacebook = new Facebook(appId);
	}
	
	public void				doAction(int action, String params, int completeCallbackAddress)
	{
		// The SDK's calls block, so they run in the background.
		new ActionTask(action, params, completeCallbackAddress).execute();
	}
	
	private class ActionTask extends AsyncTask<Void, Void, Void>
	{
		private  int		mAction;
		private  String		mParams;
		private  int		mCompleteCallbackAddress;
		private  boolean	mResult 	= false;
		private  byte[]		mData 		= null;
		
		ActionTask(int action, String params, int completeCallbackAddress)
		{
			mAction 					= action;
			mParams 					= params;
			mCompleteCallbackAddress	= completeCallbackAddress;
		}
		
		@Override
		protected Void 	doInBackground(Void... none)
		{
			try
			{
				if (mAction == ACTION_SIGN_IN)
				{
					mData = mFacebook.signIn(mParams.split(",")).getBytes("UTF-8");
				}
				else if (mAction == ACTION_SIGN_OUT)
				{
					mFacebook.signOut();
				}
				else if (mAction == ACTION_REQUEST)
				{
					// As in GSRequest.makeRequest, an odd trailing name has no value and is dropped.
					String[] parts = mParams.split("\\|");
					Map<String, String> values = new LinkedHashMap<String, String>();
					
					for (int i = 1; i + 1 < parts.length; i += 2)
						values.put(parts[i], parts[i + 1]);
					
					mData = mFacebook.request(parts[0], values);
				}
				else
					return null;
				
				mResult = true;
			}
			catch (Exception e)
			{
				// No SDK yet (initFb not called) or an SDK error.
				mData = null;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			Main.runInGameThreadIfAlive(new Runnable(){
			    public void run(){
			    	SagaRoot.onFacebookResult(mAction, mResult, mCompleteCallbackAddress, mData, (mData != null) ? mData.length : 0);
			    }
			});
		}
	}
}
