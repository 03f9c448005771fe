package com.torlera.epicwarsaga;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.MarketBillingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlera.epicwarsaga.billing.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Launches Main as Android would, on a device prepared by prepareDevice, and reads what the native
 * stand-in prints. A loopback HTTP server answers with the status and body that serve() sets
 * and records each request as "METHOD uri Cookie|User-Agent|Accept|Content-Type body".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    protected MarketBillingService store;
    protected ActivityController<Main> controller;
    protected Main main;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream stdout;
    private HttpServer server;
    private volatile int status;
    private volatile byte[] body;

    /** Gives the device an id and the billing stand-in as its store. */
    static MarketBillingService prepareDevice(Application app)
    {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MarketBillingService store = new MarketBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), store);
        return store;
    }

    @Before
    public void launch()
    {
        stdout = System.out;
        System.setOut(new PrintStream(output, true));
        start();
    }

    private void start()
    {
        store = prepareDevice(app);
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
    }

    /** Closes Main and launches it anew, for what must be set before it starts. */
    protected void relaunch()
    {
        controller.pause().stop().destroy();
        start();
    }

    @After
    public void close()
    {
        if (!main.isDestroyed())
            controller.pause().stop().destroy();
        System.setOut(stdout);
        if (server != null)
            server.stop(0);
    }

    protected String output()
    {
        return output.toString();
    }

    protected void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the native stand-in has printed text, for 5 seconds at most. */
    protected void waitFor(String text) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 5000; !output().contains(text); Thread.sleep(5))
        {
            if (System.currentTimeMillis() > end)
                fail("No " + text + " in:\n" + output());
            idle();
        }
    }

    /** @return the server's base URL; it answers every request with this status and body */
    protected String serve(int status, String body) throws Exception
    {
        this.status = status;
        this.body = body.getBytes("UTF-8");
        if (server == null)
        {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::answer);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws java.io.IOException
    {
        String headers = "";
        for (String name : new String[] {"Cookie", "User-Agent", "Accept", "Content-Type"})
            headers += (headers.isEmpty() ? "" : "|") + exchange.getRequestHeaders().getFirst(name);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + headers + " "
                + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head)
            exchange.getResponseBody().write(body);
        exchange.close();
    }
}
