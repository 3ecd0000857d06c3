package com.brabeza.keylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class WebActivatorTest
{
    private Process server;

    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    private static void pointAt(int port)
    {
        System.setProperty("keylibrary.activationUrl", "http://127.0.0.1:" + port + "/api/v1/activatedKeys");
    }

    @After
    public void StopServer()
    {
        System.clearProperty("keylibrary.activationUrl");
        if (server != null)
        {
            server.destroy();
        }
    }

    @Test
    public void TheActivationServerRefusesTheKey() throws Exception
    {
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ActivationServer.java", Integer.toString(port)).redirectErrorStream(true).start();
        // the stand-in prints one line once it listens
        String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(started, started.contains("listening"));
        pointAt(port);

        String rawKey = new LicenseKey("Ada Lovelace", 3, null, new Products[] { Products.SPV }, LicenseTypes.FullNotActivated).RawKey;
        WebActivationResult result = new WebActivator().Activate(rawKey, "Ada Lovelace", "ada@example.org");

        assertTrue(result.RequestCompleted);
        assertTrue(result.ActivationFailed);
        assertEquals(403, result.ErrorCode);
        assertEquals("activation refused: this stand-in activation server activates no key", result.ErrorMessage);
        assertEquals("", result.ActivatedKey);
    }

    @Test
    public void AFailedRequestGivesAnEmptyFailedResult() throws Exception
    {
        pointAt(freePort());

        WebActivationResult result = new WebActivator().Activate("key", "Ada Lovelace", "ada@example.org");

        assertTrue(result.ActivationFailed);
        assertEquals(0, result.ErrorCode);
        assertEquals("", result.ErrorMessage);
    }
}
