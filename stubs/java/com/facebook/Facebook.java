/*
 * Stand-in for the Facebook SDK, which can't be had here. Sign-in is granted with a session token
 * made here, sign-out ends the session, and a graph request is a real HTTP GET with the access token
 * to the base URL in the system property facebook.graph.url (Facebook's own address by default).
 */
package com.facebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class Facebook
{
    private final String mAppId;
    private String mAccessToken = null;

    public Facebook(String appId)
    {
        mAppId = appId;
    }

    /** @return the session's access token */
    public synchronized String signIn(String[] permissions)
    {
        mAccessToken = mAppId + "." + UUID.randomUUID();
        return mAccessToken;
    }

    public synchronized void signOut()
    {
        mAccessToken = null;
    }

    /** GETs a graph path; throws when no one is signed in or the request fails. */
    public byte[] request(String graphPath, Map<String, String> params) throws IOException
    {
        String token;
        synchronized (this)
        {
            token = mAccessToken;
        }
        if (token == null)
            throw new IOException("Not signed in");

        StringBuilder url = new StringBuilder(System.getProperty("facebook.graph.url", "https://graph.facebook.com"))
                .append('/').append(graphPath).append("?access_token=").append(URLEncoder.encode(token, "UTF-8"));
        for (Map.Entry<String, String> param : params.entrySet())
            url.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = new URL(url.toString()).openStream())
        {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }
}
