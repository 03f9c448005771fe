/*
 * Exercises SagaRoot's asynchronous transfers against the local server from serve(): downloads to
 * memory or to a file, a size query, an upload, and failures. Each is awaited by the exact
 * callback line it must write to output().
 */
package com.torlera.epicwarsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class NetTest extends GameTest
{
    @Test
    public void downloadsToMemoryWithProgressAndToAFile() throws Exception
    {
        String url = serve(200, "hello") + "/data";
        // An empty destination keeps the data in memory. The completion line carries tag 3, the
        // body and its length 5, and the progress line carries tag 4 with 5 of 5 bytes.
        SagaRoot.loadDataFromURLAsync(url, "", 3, 4);
        waitFor("onDownloadComplete(" + url + ", 3, hello, 5)");
        assertTrue(output().contains("onDownloadProgress(" + url + ", 4, 5, 5)"));

        File dest = new File(app.getFilesDir(), "data.bin");
        // With a path the body goes to the file, and the completion line has null where the data
        // was.
        SagaRoot.loadDataFromURLAsync(url, dest.getPath(), 5, 0);
        waitFor("onDownloadComplete(" + url + ", 5, null, 5)");
        assertEquals("hello", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
    }

    @Test
    public void requestsTheDataSize() throws Exception
    {
        String url = serve(200, "hello");
        SagaRoot.requestDataSizeFromURLAsync(url, 6);
        waitFor("onRequestDataSizeComplete(" + url + ", 6, 5)");
        // The size, 5 for "hello", is taken from a HEAD request.
        assertTrue(requests.get(0).startsWith("HEAD "));
    }

    @Test
    public void sendsDataAndReportsTheAnswer() throws Exception
    {
        String url = serve(201, "taken") + "/up";
        SagaRoot.sendDataAsync(url, "ping".getBytes("UTF-8"), 7);
        waitFor("onSendComplete(taken, 7, 201)");
        String request = requests.get(0);
        // The upload is a POST whose logged form ends with the octet-stream content type and the
        // raw body.
        assertTrue(request, request.startsWith("POST /up ") && request.endsWith("|application/octet-stream ping"));
    }

    @Test
    public void failedTransfersReportNothing() throws Exception
    {
        String url = serve(404, "missing");
        File dest = new File(app.getFilesDir(), "missing.bin");
        SagaRoot.loadDataFromURLAsync(url, dest.getPath(), 8, 9);
        // A 404 reports null with 0 bytes and leaves no file behind.
        waitFor("onDownloadComplete(" + url + ", 8, null, 0)");
        assertFalse(dest.exists());

        // Port 1 on the loopback address refuses the connection here. Both the download and the
        // upload still report, with null and 0.
        String closed = "http://127.0.0.1:1/";
        SagaRoot.loadDataFromURLAsync(closed, "", 10, 0);
        waitFor("onDownloadComplete(" + closed + ", 10, null, 0)");
        SagaRoot.sendDataAsync(closed, new byte[] {1}, 11);
        waitFor("onSendComplete(null, 11, 0)");
    }
}
