/*
 * Resets the search SDK's static state as a new process would have it, and runs a local HTTP
 * suggestion server. freshProcess clears the instance field of four classes and two flags by
 * reflection; test classes call it before anything touches the SDK. startSuggestServer binds a
 * free port, records each request's q value in queries, answers with answer, and publishes its URL
 * in the search.suggest property. stopSuggestServer needs an earlier start and points that
 * property at port 9 on loopback.
 */
package com.duapps.search;

import com.duapps.search.internal.core.SearchEngineManager;
import com.duapps.search.internal.core.SearchSessionManager;
import com.duapps.search.internal.core.UserProtectManager;
import com.duapps.search.internal.db.SearchRecordStore;
import com.duapps.search.ui.SearchWindow;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test help: a fresh process for the search SDK (its singletons outlive a test's application;
 * test classes use @LazyApplication and call this first), and the suggestion server on 127.0.0.1.
 */
public class SearchTests {

    /** The suggestion server's answer to every request. */
    public static volatile String answer = "[\"\",[]]";
    /** The q parameter of each request. */
    public static final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set only by startSuggestServer; stopSuggestServer reads it without a null check.
     */
    private static HttpServer server;

    public static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {SearchRecordStore.class, SearchEngineManager.class,
                SearchSessionManager.class, UserProtectManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(UserProtectManager.class, "running", false);
        setStatic(SearchWindow.class, "sInitialized", false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void startSuggestServer() throws IOException {
        queries.clear();
        // Port 0 lets the system choose a free port, which is read back when the URL is published.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/query", exchange -> {
            // The greedy pattern drops everything up to the last "q=": "lang=en&q=cat" becomes
            // "cat", while "q=cat&n=1" keeps "cat&n=1".
            queries.add(exchange.getRequestURI().getQuery().replaceAll(".*[?&]?q=", ""));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the UTF-8 body, which is then written and
            // closed.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("search.suggest", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static void stopSuggestServer() {
        server.stop(0);
        System.setProperty("search.suggest", "http://127.0.0.1:9");
    }
}
