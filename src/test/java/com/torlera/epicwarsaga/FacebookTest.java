/*
 * Drives FacebookManager through SagaRoot, with the Facebook SDK's graph URL pointed at the
 * loopback server through a system property.
 */
package com.torlera.epicwarsaga;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FacebookTest extends GameTest
{
    @Test
    public void signInRequestAndSignOut() throws Exception
    {
        System.setProperty("facebook.graph.url", serve(200, "{\"id\":\"7\"}"));
        SagaRoot.initFb("app1");
        SagaRoot.facebookAction(FacebookManager.ACTION_SIGN_IN, "email,public_profile", 51);
        // Only the token's start is matched: the app id followed by a dot.
        waitFor("onFacebookResult(0, true, 51, app1.");
        SagaRoot.facebookAction(FacebookManager.ACTION_REQUEST, "me|fields|id", 52);
        // 10 is the byte length of the body {"id":"7"}.
        waitFor("onFacebookResult(2, true, 52, {\"id\":\"7\"}, 10)");
        String request = requests.get(0);
        // The pair fields and id from the action's params becomes a query parameter after the
        // access token.
        assertTrue(request, request.startsWith("GET /me?access_token=app1.") && request.contains("&fields=id "));
        SagaRoot.facebookAction(FacebookManager.ACTION_SIGN_OUT, "", 53);
        // Sign-out returns no data, so null with length 0 is reported.
        waitFor("onFacebookResult(1, true, 53, null, 0)");
    }

    @Test
    public void actionsFailBeforeInitAndRequestsBeforeSignIn() throws Exception
    {
        // Before initFb the SDK object is null, so the action throws and reports false.
        SagaRoot.facebookAction(FacebookManager.ACTION_SIGN_IN, "email", 54);
        waitFor("onFacebookResult(0, false, 54, null, 0)");
        SagaRoot.initFb("app1");
        SagaRoot.facebookAction(FacebookManager.ACTION_REQUEST, "me", 55);
        waitFor("onFacebookResult(2, false, 55, null, 0)");
    }
}
