/*
 * Wraps the TQPSmartApplication instance for one activity and registers itself as its payment
 * listener. It shows the advertisement dialog at most once and opens a payment dialog for the good
 * whose id matches. The good being paid for is remembered, so notifyPaymentStatus can report its
 * id and quantity to native code before forgetting it.
 */
package com.torlera.epicwarsaga;

import android.app.Activity;

import com.tqm.tqpsmart.PaymentListener;
import com.tqm.tqpsmart.TQPSmartApplication;
import com.tqm.tqpsmart.VirtualGoodDetails;

public class TequilaPlanet implements PaymentListener
{
	private	boolean 				_showAdvertisementScreenCalled = false;
	TQPSmartApplication 			tqpsmart = null;
	VirtualGoodDetails  			_activeItem 				= null;
	
	public 				TequilaPlanet(Activity act)
	{
		tqpsmart = TQPSmartApplication.getInstance(act);
		tqpsmart.addPaymentListener(this);
	}
	
	@Override
	public void notifyPaymentStatus(int status)
	{
		if (status == 1)
		{
			// Calls native code directly on the listener's calling thread, not through
			// runInGameThread; any status other than 1 is reported as 0.
			SagaRoot.onTequilaBuyFinish(1, _activeItem.getId(), _activeItem.getQuantity());
		}else
		{
			SagaRoot.onTequilaBuyFinish(0, _activeItem.getId(), _activeItem.getQuantity());
		}
		_activeItem = null;
	}
	
	public void				onDestroy()
	{
		_activeItem = null;
		tqpsmart.notifyQuit();
		tqpsmart = null;
	}
	
	/* Shows the advertisement dialog once; returns true if it was shown by this call */
	public boolean 			showAd()
	{
		boolean result = true;
		
		if (_showAdvertisementScreenCalled)
		{
			result = false;
		}
		else
		{
			tqpsmart.showAdvertisementDialog(true);
			_showAdvertisementScreenCalled = true;
		}
		return result;
	}
	
	public void				buyItem(String product)
	{
		// Does nothing until showAd has run. If no good's id equals product, no dialog opens and
		// no payment callback follows.
		if (_showAdvertisementScreenCalled)
		{
			VirtualGoodDetails[] _vgds = tqpsmart.getVirtualGoodDetails();

			if (_vgds != null)
				for (int i = 0; i < _vgds.length; ++i)
				{
					VirtualGoodDetails vg = _vgds[i]; 
					
					if (vg != null)
						if (product.compareTo(vg.getId()) == 0)
						{
							_activeItem = vg;
							tqpsmart.showVirtualGoodPaymentDialog( vg);
							return;
						}
				}
		}
	}
	
	public TQPSmartApplication getTQPSmartApplication()
	{
		return tqpsmart;
	}
}
