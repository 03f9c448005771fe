/*
 * Tests Main and the static SagaRoot calls by driving the activity through GameTest's app, main
 * and controller. Each test then checks the result in one of three places: Robolectric shadows,
 * the text log returned by output(), or the requests received by the local server that serve()
 * starts. Calls that answer on another thread are awaited with waitFor on the exact log line they
 * should produce. Work that is only posted to the main looper is flushed with idle() before the
 * check.
 */
package com.torlera.epicwarsaga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;
import java.util.Calendar;

public class MainTest extends GameTest
{
    @Test
    public void startInitsTheGameAndShowsTheSplash()
    {
        String files = app.getFilesDir().getAbsolutePath();
        // The expected init line has an empty first argument, the files directory twice, the
        // device id twice and 1. Passing output() as the failure message prints the whole log when
        // the line is missing.
        assertTrue(output(), output().contains("init(, " + files + ", " + files + ", device-1, device-1, 1)\n"));
        assertTrue(output().contains("onShowSplash()"));
        // The splash is the first child of the frame layout, and its background must have been
        // created from splash_first.
        assertEquals(R.drawable.splash_first,
                shadowOf(main.getFrameLayout().getChildAt(0).getBackground()).getCreatedFromResId());
        assertNotNull(main.getFacebookManager());
        assertNotNull(main.getAdCenter());
        assertNotNull(main.getPurchaseCenter());
    }

    @Test
    public void loadingCompleteHidesTheSplash()
    {
        SagaRoot.loadingComplete();
        // idle() lets queued main-looper work run before the frame layout is expected to have no
        // children.
        idle();
        assertEquals(0, main.getFrameLayout().getChildCount());
    }

    @Test
    public void lifecycleDeactivatesAdsAndShutsDown() throws Exception
    {
        // Setting a cookie first gives the shutdown something to clear, which is checked through
        // GSRequest.msCookieString at the end.
        SagaRoot.setGSRequestCookie("a", "1");
        controller.pause().stop();
        // The ad request is made while the activity is stopped, and the test still expects the
        // answer onAdPrepared(1, 0, 9).
        SagaRoot.prepareAd(5, new int[] {1}, 9);
        waitFor("onAdPrepared(1, 0, 9)");
        controller.destroy();
        assertNull(Main.get());
        assertEquals("", GSRequest.msCookieString);
        // Robolectric's shadow application records unbinds, so destroy must have released at least
        // one service connection.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void messageBoxAndWaitDialogShow()
    {
        SagaRoot.showMessageBox("Title", "Message");
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(box.isShowing());
        assertEquals("Message", shadowOf(box).getMessage());

        SagaRoot.setWaitDialogVisible(true);
        Dialog wait = ShadowDialog.getLatestDialog();
        // A second request while the wait dialog shows must not create another one. The shown list
        // holds the message box and a single wait dialog, two in all.
        SagaRoot.setWaitDialogVisible(true);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Hiding must dismiss the instance taken after the first call, which together with the
        // count of two shows that dialog is reused.
        SagaRoot.setWaitDialogVisible(false);
        assertFalse(wait.isShowing());
    }

    @Test
    public void openURLRequestsOrBrowses() throws Exception
    {
        String url = serve(200, "") + "/ping?x=1";
        // With true the URL is fetched in the background, so the loop polls up to 500 × 10 ms,
        // five seconds, until the server has logged a request.
        SagaRoot.openURL(url, true);
        for (int i = 0; requests.isEmpty() && i < 500; ++i)
            Thread.sleep(10);
        assertTrue(requests.get(0).startsWith("GET /ping?x=1 "));

        // With false the same URL is opened through an ACTION_VIEW intent whose data is the parsed
        // URI.
        SagaRoot.openURL(url, false);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
    }

    @Test
    public void sendEmailStartsAChooser()
    {
        assertTrue(SagaRoot.sendEmail("a@b.c", "Subject", "Text"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT, and the recipient is a
        // one-element array.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void platformQueries()
    {
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, so 1 is added: March is MONTH 2 and must come back as 3.
        assertArrayEquals(new short[] {(short) now.get(Calendar.YEAR), (short) (now.get(Calendar.MONTH) + 1),
                (short) now.get(Calendar.DAY_OF_MONTH)}, SagaRoot.getCurrentDate());
        assertTrue(SagaRoot.checkInternet());
        assertEquals(2, SagaRoot.getNetType());
        assertEquals("device-1", SagaRoot.getDeviceId());
        ShadowBuild.setModel("Phone (X)");
        // Parentheses in the model name come back as square brackets: "Phone (X)" gives "Phone
        // [X]".
        assertEquals("Phone [X]", SagaRoot.getPlatformParam(0));
        assertEquals("androidOS", SagaRoot.getPlatformParam(1));
        // An index with no parameter, 9 here, gives an empty string rather than null or an
        // exception.
        assertEquals("", SagaRoot.getPlatformParam(9));
    }

    @Test
    public void netTypePrefersWifiAndNoNetworkIsOffline()
    {
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo[] infos = connectivity.getAllNetworkInfo();
        shadowOf(infos[1]).setConnectionStatus(NetworkInfo.State.CONNECTED);
        assertEquals(1, SagaRoot.getNetType());
        // Slot 0 now holds a connected Wi-Fi and slot 1 a disconnected mobile network, and the
        // result is still 1.
        shadowOf(connectivity).setNetworkInfo(0, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(1, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(1, SagaRoot.getNetType());
        // The array is fetched again because setNetworkInfo replaced the entries the old array
        // held.
        infos = connectivity.getAllNetworkInfo();
        shadowOf(infos[0]).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(infos[1]).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // With both entries disconnected and no active network, the type drops to 0 and
        // checkInternet reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, SagaRoot.getNetType());
        assertFalse(SagaRoot.checkInternet());
    }

    @Test
    public void exitAppFinishesAndExits()
    {
        // This manager turns System.exit into a SecurityException carrying the status, so
        // exitApp's exit is caught instead of ending the test JVM. Its empty checkPermission
        // allows everything else, including the removal in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            SagaRoot.exitApp();
            // Reached only if exitApp returns without calling exit.
            fail("no exit");
        }
        catch (SecurityException e)
        {
            assertEquals("exit 0", e.getMessage());
        }
        finally
        {
            System.setSecurityManager(null);
        }
        // The activity must also have been asked to finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void gameServerRequestPostsAndAnswers() throws Exception
    {
        String url = serve(200, "answer") + "/gs";
        SagaRoot.initGSRequest("Saga/1.0", "application/octet-stream");
        SagaRoot.setGSRequestCookie("a", "1");
        SagaRoot.setGSRequestCookie("b", "2");
        // The parameters are a |-separated list of keys and values. x=1 and y=2 are sent, while
        // the trailing z, having no value, is left out.
        SagaRoot.makeGSRequest(url, "x|1|y|2|z", 7);
        // The awaited line gives the URL, the status, the tag 7, the body and its length, which is
        // 6 for "answer".
        waitFor("onGSRequestResult(" + url + ", 200, 7, answer, 6)");
        String request = requests.get(0);
        // The logged request shows both cookies joined with "; ", then the user agent and content
        // type passed to initGSRequest.
        assertTrue(request, request.startsWith("POST /gs a=1; b=2|Saga/1.0|application/octet-stream|"));
        assertTrue(request.contains("x=1") && request.contains("y=2") && !request.contains("z"));

        // The old url is reused after the server is set to answer 404. The callback still carries
        // the status and the body "none" with its length 4.
        serve(404, "none");
        SagaRoot.makeGSRequest(url, "", 8);
        waitFor("onGSRequestResult(" + url + ", 404, 8, none, 4)");
    }
}
