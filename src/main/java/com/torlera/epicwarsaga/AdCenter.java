package com.torlera.epicwarsaga;

import com.adnetwork.AdNetwork;

/**
 * The game's one door to its ad networks. services lists network ids in the game's order of
 * preference; defMoney is the reward where a network gives no amount of its own.
 */
public class AdCenter
{
	public void				onAppActivate()
	{
		AdNetwork.startSession();
	}
	public void				onAppDeactivate()
	{
		AdNetwork.endSession();
	}
	
	/* Asks each network for an ad; each answer is reported with onAdPrepared, status 1 when ready */
	public void				prepareAd(int defMoney, int[] services, final int completeCallbackAddress)
	{
		for (final int service : services)
		{
			AdNetwork.get(service).load(new AdNetwork.LoadListener(){
				public void onAdLoaded(boolean loaded){
					final int status = loaded ? 1 : 0;
					
					Main.runInGameThreadIfAlive(new Runnable(){
					    public void run(){
					    	SagaRoot.onAdPrepared(service, status, completeCallbackAddress);
					    }
					});
				}
			});
		}
	}
	
	/* Shows the ready ad of the first listed network that has one; the reward is 0 when none is
	 * ready or the ad is closed early */
	public void				showAd(final int defMoney, int[] services, final int completeCallbackAddress)
	{
		for (final int service : services)
		{
			AdNetwork network = AdNetwork.get(service);
			
			if (network.isLoaded())
			{
				network.show(new AdNetwork.ShowListener(){
					public void onAdFinished(boolean watchedToEnd, int amount){
						reward(service, watchedToEnd ? ((amount > 0) ? amount : defMoney) : 0, completeCallbackAddress);
					}
				});
				return;
			}
		}
		reward((services.length > 0) ? services[0] : 0, 0, completeCallbackAddress);
	}
	
	private static void		reward(final int service, final int amount, final int completeCallbackAddress)
	{
		Main.runInGameThreadIfAlive(new Runnable(){
		    public void run(){
		    	SagaRoot.onAdReward(service, amount, completeCallbackAddress);
		    }
		});
	}
}
