/*
 * Runs a loopback HTTP server for tests, records each request, and offers two ways to wait.
 * assertRequests blocks on the recorded queue from the test thread, while waitFor pumps
 * Robolectric's main looper until a condition such as hasBitmap or hasText holds.
 */
package com.tp.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tp.adx.sdk.tracking.InnerTrackNotification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 that records each request's path and query. Paths ending in .png
 * answer a small PNG, paths holding "missing" answer 404, and any other path 200 with a text body.
 */
public class LocalServer {

    /**
     * Filled from the server's handler thread and read by the test thread, hence a blocking queue.
     */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;
    private final byte[] png;

    public LocalServer() throws IOException {
        // An 8×8 red bitmap compressed once, so every .png request gets the same decodable image
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port; url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().toString();
                requests.add(path);
                byte[] body = path.endsWith(".png") ? png : "text".getBytes();
                // Status and body are chosen separately, so a .png path holding "missing" returns
                // PNG bytes with a 404.
                exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Asserts that the server gets exactly these paths, in order, and nothing before a last ping.
     */
    public void assertRequests(String... paths) throws InterruptedException {
        for (String path : paths) {
            assertEquals(path, requests.poll(5, TimeUnit.SECONDS));
        }
        // InnerTrackNotification posts to InnerTaskManager's single thread, which runs tasks in
        // order, so /last goes out only after every ping posted before it has had its response; a
        // stray request would then be polled in its place and fail the check.
        InnerTrackNotification.sendVideoProgressNotification(url("/last"), null);
        assertEquals("/last", requests.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Runs the main looper until the condition holds, for up to five seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Runs tasks queued on the main looper, such as image and text callbacks, before each
            // check; 500 rounds of a 10 ms sleep give the five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    public static Callable<Boolean> hasBitmap(final ImageView view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        };
    }

    public static Callable<Boolean> hasText(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // contentEquals compares against whatever CharSequence getText returns.
                return text.contentEquals(view.getText());
            }
        };
    }
}
