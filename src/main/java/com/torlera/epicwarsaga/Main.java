/*
 * Hosts the game as a Cocos2d-x activity and owns the helpers that native code reaches through
 * SagaRoot. onCreate publishes the instance as a static singleton, creates SagaRoot, which runs
 * native init, and the ad and purchase managers, then shows a splash view. onDestroy tears these
 * down and clears the singleton, after which get() returns null and callbacks that check it are
 * dropped. onStart and onStop keep the active flag and start or stop purchases and ads.
 * TequilaPlanet is created lazily on first use.
 */
package com.torlera.epicwarsaga;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.torlera.epicwarsaga.billing.PurchaseCenter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Main extends Cocos2dxActivity
{
	public static boolean 					TEQUILA_BUILD = false;
	static 
	{
	    // Loads the native library when the class is first used, before any native SagaRoot method
	    // can be called.
	    System.loadLibrary("epicwarsaga");
	}
	
	SagaRoot				mSagaRoot 				= null;
	FacebookManager			mFBManager				= null;
	ProgressDialog			mWaitDialog				= null;
	TequilaPlanet			mTequilaPlanet			= null;
	AdCenter				mAdCenter				= null;
	PurchaseCenter			mPurchaseCenter			= null;
	boolean					bTequilaPlanet			= false;
	boolean					mIsActive				= true;
	 
	View 					mSplashScreen = null;
	
	private	static Main		msSingletone 			= null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Set first so that callbacks and static helpers going through Main.get() find this
        // instance.
        msSingletone = this;
        
        mSagaRoot 	= new SagaRoot(this);
        mFBManager 	= new FacebookManager();
        mAdCenter	= new AdCenter();
        mPurchaseCenter = new PurchaseCenter(this);
        
        // Runs after SagaRoot, so native init has already happened when showSplash calls
        // SagaRoot.onShowSplash.
        showSplash();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// The billing dialogs that DefaultPurchaseObserver asks for with showDialog().
    	if (id == PurchaseCenter.DIALOG_CANNOT_CONNECT_ID)
    		return PurchaseCenter.createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
    	if (id == PurchaseCenter.DIALOG_BILLING_NOT_SUPPORTED_ID)
    		return PurchaseCenter.createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
    	return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy()
    {
    	if (mPurchaseCenter != null)
    		mPurchaseCenter.destroy();
    	
    	mPurchaseCenter = null;
    	
    	if (mTequilaPlanet != null)
    	{
    		mTequilaPlanet.onDestroy();
    		mTequilaPlanet = null;
    	}
    	if (mSagaRoot != null)
    	{
    		// This also clears GSRequest's headers and SagaRoot's static activity, so later
    		// SagaRoot helpers that check it do nothing.
    		mSagaRoot.onDestroy();
    		mSagaRoot = null;
    	}
    	mAdCenter 		= null;
    	mFBManager 		= null;
        
    	// From here Main.get() returns null, so pending request and data-size results are dropped
    	// instead of reaching native code.
    	msSingletone = null;
    	
    	super.onDestroy();
    }
    
    @Override
    protected void	onStart()
    {
    	mIsActive = true;
    	
    	super.onStart();
    	
    	if (mPurchaseCenter != null)
    		mPurchaseCenter.start(this);
    	
    	if (mAdCenter != null)
    		mAdCenter.onAppActivate();
    }
    @Override
    protected void	onStop()
    {
    	if (mPurchaseCenter != null)
    		mPurchaseCenter.stop();

    	super.onStop();
    	
    	if (mAdCenter != null)
    		mAdCenter.onAppDeactivate();
    	
    	mIsActive = false;
    }
    
    @Override
    public void finish()
    {
    	// Ends the whole process, native game included, right after the activity finishes.
    	super.finish();
    	
    	// Force stop the app process
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public boolean isActive()
    {
    	return mIsActive;
    }
    public String	getDeviceID()
    {
    	// SagaRoot passes this ANDROID_ID value to native init as both of its id arguments.
    	return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
    }
    public static Main		get()
    {
    	return msSingletone;
    }
    public static SharedPreferences	getPreferences()
    {
    	SharedPreferences pref = null;
    	
    	// Returns null when no activity exists.
    	if (msSingletone != null)
    		pref = msSingletone.getPreferences(MODE_PRIVATE);
    	
    	return pref;
    }
    
    PurchaseCenter 			getPurchaseCenter()
    {
    	return mPurchaseCenter;
    }
    AdCenter 				getAdCenter()
    {
    	return mAdCenter;
    }
    public FacebookManager	getFacebookManager()
    {
    	return mFBManager;
    }
    public TequilaPlanet	getTequilaPlanet()
    {
    	return mTequilaPlanet;
    }
    public void				initTequila()
    {
    	// Created only once; later calls keep the existing instance, and bTequilaPlanet stays true
    	// from then on.
    	if (mTequilaPlanet == null)
    	{
    		bTequilaPlanet = true;
    		mTequilaPlanet = new TequilaPlanet(this);
    	}
    }
    public void				setWaitDialogVisible(boolean v)
    {
    	// Showing twice keeps one dialog, and hiding when none is shown does nothing. It touches
    	// views, so SagaRoot calls it on the UI thread.
    	if (v)
    	{
    		if (mWaitDialog == null)
            	mWaitDialog = ProgressDialog.show(Main.this, "", "Please wait...", true);
    	}
    	else
    	{
    		if (mWaitDialog != null)
    		{
    			mWaitDialog.dismiss();
            	mWaitDialog = null;
    		}
    	}
    }
    /* Runs the given task on the GL (game) thread */
    public void runInGameThread(Runnable r){
    	this.runOnGLThread(r);
    }
    /* Runs the given task on the game thread while the activity exists; else drops it */
    static void				runInGameThreadIfAlive(Runnable r)
    {
    	Main act = get();
    	
    	if (act != null)
    		act.runInGameThread(r);
    }
    
    public void showSplash()
    {
    	// At most one splash view is added. Without a frame layout nothing is added and
    	// mSplashScreen stays null, so a later call can try again.
    	if (mSplashScreen == null)
    	{
    		FrameLayout fl = getFrameLayout();
    		
    		if (fl != null)
			{
    			mSplashScreen = new View(this);
    			fl.addView(mSplashScreen);
    			mSplashScreen.setBackgroundResource(R.drawable.splash_first);
    			
    			SagaRoot.onShowSplash();
    		}
    	}
    }
    public void hideSplash()
    {
    	if (mSplashScreen != null)
    	{
    		FrameLayout fl = getFrameLayout();
    		
    		// The reference is cleared only after the view has actually been removed.
    		if (fl != null)
    		{
    			fl.removeView(mSplashScreen);
    			mSplashScreen = null;
    		}
    	}
    }
}
