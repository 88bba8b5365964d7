/*
 * Tests DataUpdateManager against a loopback HttpServer. A new server starts on a free port for
 * each test; it answers /data with "fresh data" and any other path with 404, and counts every hit.
 * Outcome trips a latch on the first callback, so each test waits with a timeout instead of
 * sleeping. The tests cover a single update, a failing status, cancellation before the request
 * runs, a repeating auto-update, and refusal of null arguments and of work after stop.
 */
package com.quadatec.launcher.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadatec.launcher.sdk.http.HttpCallback;
import com.quadatec.launcher.sdk.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateManagerTest {

    private HttpServer server;
    /**
     * Counts every request the server received, 404s included. The cancellation tests compare it
     * to show that no request went out.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which request() reads back when it builds
        // URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "fresh data".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/data");
            // A length of -1 tells HttpServer there is no body, so a 404 carries only the status.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpRequest request(String path) {
        return new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + path, "test");
    }

    /**
     * Both callbacks count down the same one-shot latch. Because countDown happens before a
     * successful await returns, the test thread sees the body or failure field the manager's
     * thread wrote.
     */
    private static class Outcome implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        Exception failure;

        public void onSuccess(String body) {
            this.body = body;
            done.countDown();
        }

        public void onFailure(Exception e) {
            failure = e;
            done.countDown();
        }
    }

    @Test
    public void updateDeliversTheServedBody() throws Exception {
        Outcome outcome = new Outcome();
        DataUpdateManager.getInstance().update(request("/data"), outcome);
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
        assertEquals("fresh data", outcome.body);
        assertNull(outcome.failure);
    }

    @Test
    public void aNotFoundStatusReachesTheFailureSide() throws Exception {
        Outcome outcome = new Outcome();
        DataUpdateManager.getInstance().update(request("/gone"), outcome);
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
        assertNull(outcome.body);
        assertTrue(outcome.failure.getMessage().contains("404"));
    }

    /**
     * update returns an id that cancel accepts; a second cancel of the same id must not throw. A
     * 2-second wait with no callback and zero server hits shows the queued request never ran.
     */
    @Test
    public void cancelBeforeTheRunKeepsTheServerUnasked() throws Exception {
        Outcome outcome = new Outcome();
        int id = DataUpdateManager.getInstance().update(request("/data"), outcome);
        DataUpdateManager.getInstance().cancel(id);
        DataUpdateManager.getInstance().cancel(id);
        assertTrue(!outcome.done.await(2, TimeUnit.SECONDS));
        assertEquals(0, hits.get());
    }

    /**
     * After two successes, cancel is called. A 200 ms pause lets a request already in flight
     * finish, and the hit count then must not change over the next 900 ms, which is three times
     * the 300 passed to autoUpdate.
     */
    @Test
    public void autoUpdateRepeatsUntilCancelled() throws Exception {
        final CountDownLatch twice = new CountDownLatch(2);
        // The override replaces the latch countdown, so only the twice latch tracks successes
        // here.
        Outcome outcome = new Outcome() {
            public void onSuccess(String body) {
                twice.countDown();
            }
        };
        int id = DataUpdateManager.getInstance().autoUpdate(request("/data"), outcome, 300);
        assertTrue(twice.await(20, TimeUnit.SECONDS));
        DataUpdateManager.getInstance().cancel(id);
        Thread.sleep(200);
        int seen = hits.get();
        Thread.sleep(900);
        assertEquals(seen, hits.get());
    }

    /**
     * A null callback or a null request must raise some RuntimeException. After stop(), update
     * must raise RejectedExecutionException.
     */
    @Test
    public void nullRequestsOrCallbacksAndRequestsAfterStopAreRefused() throws Exception {
        DataUpdateManager manager = DataUpdateManager.getInstance();
        try {
            manager.update(request("/data"), null);
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            manager.update(null, new Outcome());
            fail();
        } catch (RuntimeException expected) {
        }
        manager.stop();
        try {
            manager.update(request("/data"), new Outcome());
            fail();
        } catch (RejectedExecutionException expected) {
        }
        // The manager is stopped for good: let the other tests of this class have a new one.
        Field instance = DataUpdateManager.class.getDeclaredField("sInstance");
        // setAccessible lifts the access check on the field, and the null target is what Field.set
        // takes for a static field. The next getInstance() then builds a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
