/*
 * Sends a fire-and-forget GET to the first given URL on a background thread and discards the
 * response.
 */
package com.torlera.epicwarsaga;

import android.os.AsyncTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class URLRequestTask extends AsyncTask<String, Void, Void>
{	
	@Override
	protected Void 	doInBackground(String... urls)
	{
        try
        {
            if (urls != null && urls.length != 0)
            {
            	HttpClient client = new DefaultHttpClient();
            	HttpGet conn  = new HttpGet(urls[0]);
            	client.execute(conn);
            	// Releases the connections once the request returns. Any exception is swallowed,
            	// and any extra URLs are ignored.
            	client.getConnectionManager().shutdown();
            }
		}
        catch(Exception e)
		{
        }
        
		return null;
	}
	
}
