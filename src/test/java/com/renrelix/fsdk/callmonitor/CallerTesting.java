package com.renrelix.fsdk.callmonitor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dl.shell.scenerydispatcher.CallerAdConfig;
import com.renrelix.fsdk.ad.ui.ADCardFloatViewFactory;
import com.renrelix.fsdk.callmonitor.component.CallCardFloatViewManager;
import com.renrelix.fsdk.callmonitor.component.CallMonitorService;
import com.renrelix.fsdk.callmonitor.helper.CallStatus;
import com.renrelix.fsdk.callmonitor.helper.CallTimer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The number server on 127.0.0.1 (the "caller.api" setting points at it), the call monitor that
 * the application starts, calls through the telephony listener or the phone broadcasts, and the
 * overlay cards they end in.
 */
public class CallerTesting {
    public static final String NUMBER = "5550100";

    /** The server's "data" of each number; a number without one gets status code 1. */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /** One line per request: the path, then the query. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String savedApi;
    private static CallMonitorService service;
    private static int startId;

    /** Starts the server and turns the caller ads on as the remote config does. */
    public static void start() throws IOException {
        answers.clear();
        requests.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", CallerTesting::answer);
            server.start();
        }
        savedApi = System.getProperty("caller.api");
        System.setProperty("caller.api", "http://127.0.0.1:" + server.getAddress().getPort());
        CallerAdConfig.setSwitchAndLimit(1, 10);
        service = null;
        // On Wi-Fi: the emulated phone's own mobile data (EDGE) counts as no network.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void stop() throws Exception {
        closeCards();
        System.setProperty("caller.api", savedApi);
    }

    /** The data of a number: {"title": .., "tag": .., "loc": .., "carrier": .., "type": .., "e164": ..}. */
    public static void answer(String number, String data) {
        answers.put(number, data.replace('\'', '"'));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
        requests.add(path + " " + query);
        String body = "{}";
        if (path.equals("/lookup/searchsdk")) {
            String data = answers.get(param(query, "number"));
            body = data == null ? "{'status':{'code':1}}" : "{'status':{'code':0},'data':" + data + "}";
        }
        byte[] bytes = body.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The requests to a path, waiting up to five seconds for count of them. */
    public static List<String> requests(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            List<String> found = new ArrayList<>();
            synchronized (requests) {
                for (String r : requests) {
                    if (r.startsWith(path + " ")) {
                        found.add(r.substring(path.length() + 1));
                    }
                }
            }
            if (found.size() >= count || System.currentTimeMillis() > end) {
                return found;
            }
            Thread.sleep(10);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the services that the application and the receiver started: the monitor is created by
     * the first start, as the system does.
     */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (CallMonitorService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(CallMonitorService.class, intent).create().get();
                }
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** A call-state change as the telephony listener reports it. */
    public static void listener(int state, String number) {
        runServices();
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
    }

    /** A call-state change as the phone-state broadcast reports it. */
    public static void broadcast(String state, String number) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** A broadcast of the system, which the manifest's receiver takes. */
    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    public static void answered(String number) throws Exception {
        listener(TelephonyManager.CALL_STATE_RINGING, number);
        listener(TelephonyManager.CALL_STATE_OFFHOOK, number);
        listener(TelephonyManager.CALL_STATE_IDLE, number);
    }

    /** An answered call that lasted longer than seconds. */
    public static void answeredFor(String number, int seconds) throws Exception {
        listener(TelephonyManager.CALL_STATE_RINGING, number);
        listener(TelephonyManager.CALL_STATE_OFFHOOK, number);
        // The call started seconds ago: the monitor reads the timer when the call ends.
        awaitTrue(() -> CallStatus.INSTANCE.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        Thread.sleep(100);
        Field start = CallTimer.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(CallTimer.getInstance(), System.currentTimeMillis() - seconds * 1000L);
        listener(TelephonyManager.CALL_STATE_IDLE, number);
    }

    public static void missed(String number) {
        listener(TelephonyManager.CALL_STATE_RINGING, number);
        listener(TelephonyManager.CALL_STATE_IDLE, number);
    }

    public static List<View> overlays() {
        Object wm = app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The overlay that shows text, waiting up to ten seconds for it. */
    public static View awaitCard(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View view : overlays()) {
                if (find(view, text, false) != null) {
                    return view;
                }
            }
            Thread.sleep(10);
        }
        fail("no card shows " + text + "; shown: " + texts());
        return null;
    }

    /** Waits until the monitor has handled all calls, then returns what the overlays show. */
    public static String settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        return texts();
    }

    public static String texts() {
        StringBuilder sb = new StringBuilder();
        for (View view : overlays()) {
            texts(view, sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The shown view whose text is text (or contains it), or null. */
    public static View find(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with this text and lets the card fade out. */
    public static void click(String text) throws InterruptedException {
        View card = awaitCard(text);
        // A card ignores a close within half a second of its last one.
        Thread.sleep(550);
        assertTrue(find(card, text, true).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    /** The store page of the caller-ID app, if the host opened it. */
    public static boolean openedTheStore() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent != null && "market://details?id=com.whosthat.callerid".equals(intent.getDataString());
    }

    /** Closes what a test left open; each card drops a dismissal within 500 ms of its last. */
    static void closeCards() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : new ArrayList<>(overlays())) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_PHONE) {
                continue;
            }
            Thread.sleep(600);
            // The promotion cards' layouts have a FrameLayout at their root.
            if (view instanceof FrameLayout) {
                CallCardFloatViewManager.getInstance().dismiss(false);
            } else {
                ADCardFloatViewFactory.getInstance().dismiss(false);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(600);
    }

    public static void awaitTrue(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }
}
