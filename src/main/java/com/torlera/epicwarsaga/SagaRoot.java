/*
 * Bridges the native game library and Android. The native methods are implemented in the library
 * that Main loads. The static Java methods give native code access to the activity, network,
 * dialogs, purchases, ads and TequilaPlanet, and results come back through the matching native on*
 * callbacks keyed by integer callback addresses. Most helpers read the single msActivity, which
 * the constructor sets and onDestroy clears, and do nothing without it. Work that touches views or
 * starts an AsyncTask is posted with runOnUiThread. Several of those runnables check msActivity
 * again, because onDestroy can run between posting and running.
 */
package com.torlera.epicwarsaga;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tqm.tqpsmart.TQPSmartApplication;
import com.tqm.tqpsmart.VirtualGoodDetails;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class                    SagaRoot
{
    
    /**
     * Read by the static helpers; it is null before the constructor runs and after onDestroy.
     */
    private static Main         msActivity = null;
    
    public static native boolean init(String language, String docsDir, String cacheDir, String deviceId, String openUDID, float displayScaleFactor);
    public static native void onShowSplash();
    public static native void process();
    public static native void setPaused(boolean paused);
    public static native void shutdown();
    public static native void onSurfaceChanged(int width, int height);
    public static native void onBackBtnPressed();
    public static native boolean onDownloadProgress(String url, int completeCallbackAddress, int received, int total);
    public static native void onDownloadComplete(String url, int completeCallbackAddress, byte[] data, int received);
    public static native void onRequestDataSizeComplete(String url, int completeCallbackAddress, int totalSize);
    public static native void onSendComplete(byte[] data, int completeCallbackAddress, int status);
    public static native void onFacebookResult(int action, boolean result, int completeCallbackAddress, byte[] data, int dataSize);
    public static native void onGSRequestResult(String url, int code, int completeCallbackAddress, byte[] data, int dataSize);
    public static native void onBuyFinish(String productId, int completeCallbackAddress, int result);
    public static native void onActivate();
    public static native void onDeactivate();
    public static native boolean isAmazonBuild();
    public static native void onRestorePurchasesFinish(int completeCallbackAddress, boolean result);
    public static native void onReceivePushNotification(String message);
    public static native void onAdPrepared(int provider, int status, int completeCallbackAddress);
    public static native void onAdReward(int service, int amount, int completeCallbackAddress);
    public static native void tequilaClearItems();
    public static native void tequilaAddItem(String itemId, String quantity, String tariff, String currency);
    public static native void onTequilaBuyFinish(int status, String itemId, String quantity);

    public SagaRoot(Main activity)
    {
        msActivity = activity;
        
        sagaReinit();
    }
    public void	sagaReinit()
    {
    	Context app = msActivity.getApplicationContext();
        String docsDir = app.getFilesDir().getAbsolutePath();
        // Documents and cache share one directory under the app's private files directory.
        String cacheDir = docsDir;
        String deviceId = msActivity.getDeviceID();
        
        DisplayMetrics metrics = new DisplayMetrics();
        
        msActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The language is passed empty and the device id fills both id arguments. The display
        // density is the scale factor, for example 2.0 on a 320 dpi screen against the 160 dpi
        // baseline.
        init("", docsDir, cacheDir, deviceId, deviceId, metrics.density);
    }
    public static void		loadingComplete()
    {
    	if (msActivity != null)
    	{
    		// Removing the splash touches views, so it is posted to the UI thread; the inner check
    		// covers onDestroy running first.
    		msActivity.runOnUiThread(new Runnable(){
    		    public void run()
    		    {
    		    	if (msActivity != null)
    		    		msActivity.hideSplash();
    		    }
    		});
    	}
    }
    
    public static void		specific_setKeyboardType(int keyboardType)
    {
    }
    public static void		showTequilaPlanetAd()
    {
    	if (msActivity != null)
    	{
    		// initTequila ensures getTequilaPlanet() is non-null, and showAd shows the dialog only
    		// on its first call per TequilaPlanet.
    		msActivity.initTequila();
    		msActivity.getTequilaPlanet().showAd();
    	}
    }
    public static void		startTequilaBuy(String productToBuy)
    {
    	if (msActivity != null)
    	{
    		msActivity.initTequila();
    		// Buys only once the ad has been shown: the first call shows the ad instead and buys
    		// nothing, and a later call opens the payment dialog.
    		if (!msActivity.getTequilaPlanet().showAd())
    			msActivity.getTequilaPlanet().buyItem(productToBuy);
    	}
    }
    public static void		tequilaRequestItems()
    {
    	if (msActivity != null)
    	{
    		msActivity.initTequila();
    		// The native item list is cleared first, so it stays empty when this call shows the ad
    		// or when the SDK returns no goods.
    		tequilaClearItems();
    		
    		if (msActivity.getTequilaPlanet() != null)
    		{
    			TQPSmartApplication tqpsmart = SagaRoot.msActivity.getTequilaPlanet().getTQPSmartApplication(); 
    			
    			if (tqpsmart != null)
    			{
    				// Same rule as startTequilaBuy: items are listed only after the ad has already
    				// been shown, and null entries are skipped.
    				if (!msActivity.getTequilaPlanet().showAd())
    				{
    					VirtualGoodDetails[] vgds = tqpsmart.getVirtualGoodDetails();
	    				
	    				if (vgds != null)
		    				for (int i = 0; i < vgds.length; ++i)
		    				{
		    					VirtualGoodDetails item = vgds[i];
		    					
		    					if (item != null)
		    						tequilaAddItem(item.getId(), item.getQuantity(), item.getTariff(), item.getCurrency());
		    				}
    				}
    			}
    		}
    	}
    }
    
    public 	  void 			onDestroy()
    {
        // Clears GSRequest's user agent, accept value and cookie. Clearing msActivity next turns
        // most static helpers into no-ops.
        GSRequest.shutdown();
        msActivity = null;
    }
    public static boolean	checkInternet()
    {
    	boolean result = false;
    	
    	if (msActivity != null)
    	{
    		ConnectivityManager cm = (ConnectivityManager) msActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = cm.getActiveNetworkInfo();
    		// A network that is still connecting counts as available; no active network, or no
    		// activity, gives false.
    		if (netInfo != null && netInfo.isConnectedOrConnecting())
    			result = true;
    	}
    	
    	return result;
    }
    
    public static void 		showMessageBox(final String title, final String message)
    {
        if (msActivity != null)
        {
            msActivity.runOnUiThread(new Runnable(){
                public void run()
                {
                    if (msActivity != null)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(msActivity);
                        
                        builder.setTitle(title);
                        builder.setMessage(message);
                        // With a null listener, the button only closes the dialog.
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                }
            });
        }
    }
    
    public static void 		loadDataFromURLAsync(final String url, final String dest, final int completeCallbackAddress, final int progressCallbackAddress)
    {   
    	if (msActivity != null)
        {

            // The task is created and executed on the UI thread, as AsyncTask's threading rules
            // require.
            msActivity.runOnUiThread(new Runnable(){
                public void run()
                {
                    DownloadTask task = new DownloadTask(url, dest, completeCallbackAddress, progressCallbackAddress);
                    
                    task.execute();
                }
            });
        }
    }
    public static void 		requestDataSizeFromURLAsync(final String url, final int completeCallbackAddress)
    {
    	if (msActivity != null)
        {
            // Same pattern; the size arrives later through onRequestDataSizeComplete with this
            // callback address.
            msActivity.runOnUiThread(new Runnable(){
                public void run()
                {
                    RequestDataSizeTask task = new RequestDataSizeTask(url, completeCallbackAddress);
                    
                    task.execute();
                }
            });
        }
    }

    public static void 		sendDataAsync(final String url, final byte[] data, final int completeCallbackAddress)
    {
    	if (msActivity != null)
        {
            msActivity.runOnUiThread(new Runnable(){
                public void run()
                {
                    SendTask task = new SendTask(url, data, completeCallbackAddress);
                    
                    task.execute();
                }
            });
        }
    }
    
    public static void 		openURL(final String url, final boolean requestOnly)
    {
    	/*requestOnly - if true - only a background request is performed, else a browser is launched*/
        if (msActivity != null)
        {
        	// A background GET whose response is discarded, started from the UI thread because the
        	// task must start there.
        	if (requestOnly)
        	{
        		msActivity.runOnUiThread(new Runnable(){
                    public void run()
                    {
                        URLRequestTask task = new URLRequestTask();
                        
                        task.execute(  url  );
                    }
                });
        	}
        	else
        	{
	            // Opens the URL in an app that handles VIEW intents, started directly from the
	            // calling thread.
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            msActivity.startActivity(i);
        	}
        }
    }

    public static boolean	sendEmail(String address, String subject, String message)
    {
        boolean ok = false;
        
        if (msActivity != null)
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            // This MIME type narrows the chooser to apps that handle mail messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, message);
            msActivity.startActivity(Intent.createChooser(i, "Select email application."));
            // True only means the chooser was started, not that any mail was sent.
            ok = true;
        }
        
        return ok;
    }
    
    public static short[]   getCurrentDate()
    {
        Calendar c = Calendar.getInstance(); 
        
        // Calendar.MONTH counts from 0, so 1 is added and January gives 1. The array holds year,
        // month 1 to 12, and day of month.
        short date[] = {(short)c.get(Calendar.YEAR), (short)(c.get(Calendar.MONTH) + 1), (short)c.get(Calendar.DAY_OF_MONTH)};
        
        return date;
    }
    
    public static boolean   startBuy(final String productToBuy, final int completeCallback, final int restoreFinishCallback)
    {
        boolean result = false;
        
        if (msActivity != null)
        {
        	msActivity.runOnUiThread(new Runnable(){
	            public void run()
	            {
	                if (msActivity != null)
	                {
	                	msActivity.getPurchaseCenter().startBuy(productToBuy, completeCallback, restoreFinishCallback);
	                }
	            }
            });
            
            // True means the purchase was queued to the UI thread; its outcome arrives later
            // through the callbacks.
            result = true;
        }
        return result;
    }
    
    public static int        getNetType()
    {
        int result = 0;
        NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
        NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
        
        if (msActivity != null)
        {
            ConnectivityManager conMan = (ConnectivityManager)msActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] infos = conMan.getAllNetworkInfo();
            
            if (infos != null)
            {
                // Each entry is read by its type, in any order. Result is 1 for wifi, 2 for
                // mobile and 0 for neither; wifi wins when both are up.
                for (NetworkInfo info : infos)
                {
                    // Once a type reaches CONNECTED, later entries of that type cannot overwrite
                    // it. Mobile DISCONNECTED then CONNECTED ends as CONNECTED, and CONNECTED then
                    // DISCONNECTED stays CONNECTED.
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE && mobileState != NetworkInfo.State.CONNECTED)
                        mobileState = info.getState();
                    else if (info.getType() == ConnectivityManager.TYPE_WIFI && wifiState != NetworkInfo.State.CONNECTED)
                        wifiState = info.getState();
                }
            }
        }
        
        // CONNECTING counts as up. Without an activity, both states stay UNKNOWN and the result is
        // 0.
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
            result = 1;
        else if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
            result = 2;
        
        return result;
    }

    public static void      exitApp()
    {
        if (msActivity != null)
        {
            msActivity.finish();
            System.exit(0);
        }
    }

    public static String    getDeviceId()
    {
        return msActivity.getDeviceID();
    }
	
	public static String getPlatformParam(int param)
	{
		// Codes outside 0 to 4 return an empty string.
		String str = "";
		
		if (param == 0)
		{
			str = Build.MODEL;
		}
		else if (param == 1) 
		{
			str = "androidOS";
		}
		else if (param == 2) 
		{
			str = Build.VERSION.RELEASE; 
		}
		else if (param == 3)
		{
			TimeZone tz = TimeZone.getDefault();
			
			str = tz.getID();
		}
		else if (param == 4)
		{
			// The language and country codes are joined by an underscore, for example en_US.
			str = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		}
		
		if (str != null)
		{
			// Round brackets become square ones, so a model "X (Y)" is returned as "X [Y]". The
			// check skips a null value.
			str = str.replace('(', '[');
			str = str.replace(')', ']');
		}
		
		return str ;		
	}
	
	public static void		prepareAd(final int defMoney,final int[] services, final int completeCallbackAddress)
	{
		if (msActivity != null)
		{
			msActivity.runOnUiThread(new Runnable(){
	            public void run(){
	                if (msActivity != null)
	                {
	                	// getAdCenter() is non-null here. Both this runnable and onDestroy run on
	                	// the UI thread, and SagaRoot.onDestroy clears msActivity before Main
	                	// drops its managers.
	                	msActivity.getAdCenter().prepareAd(defMoney,services,completeCallbackAddress);
	                }
	            }
	        });
		}
	}
	
	public static void      showAd(final int defMoney,final int[] services, final int completeCallbackAddress)
	{
		if (msActivity != null)
		{
			msActivity.runOnUiThread(new Runnable(){
	            public void run(){
	                if (msActivity != null)
	                {
	                	msActivity.getAdCenter().showAd(defMoney, services, completeCallbackAddress);
	                }
	            }
	        });
		}
	}
    public static void      initGSRequest(String userAgent, String accept)
    {
        // Must run before makeGSRequest, because each request reads these values when it is sent;
        // until then the headers are empty strings.
        GSRequest.init(userAgent, accept);
    }
    public static void      setGSRequestCookie(String name, String value)
    {
    	GSRequest.setCookie(name, value);
    }
    public static void      makeGSRequest(String url, String params, int completeCallbackAddress)
    {
    	// Not posted to the UI thread: the request is built and sent from the calling thread.
    	GSRequest.makeRequest(url, params, completeCallbackAddress);
    }
    public static void      initFb(String appId)
    {
        // Runs on the calling thread, unlike facebookAction, which posts to the UI thread.
        if (msActivity != null)
            msActivity.getFacebookManager().initFb(appId);
    }
    public static void      facebookAction(final int action, final String params, final int completeCallbackAddress)
    {
        if (msActivity != null)
        {
            msActivity.runOnUiThread(new Runnable(){
                public void run()
                {
                    if (msActivity != null)
                        msActivity.getFacebookManager().doAction(action, params, completeCallbackAddress);
                }
            });
        }
    }
    public static void      setWaitDialogVisible(final boolean v)
    {
        if (msActivity != null)
        {
            msActivity.runOnUiThread(new Runnable(){
                public void run()
                {
                    // The dialog is shown and dismissed on the UI thread.
                    if (msActivity != null)
                        msActivity.setWaitDialogVisible(v);
                }
            });
        }
    }
}
