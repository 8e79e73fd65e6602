/*
 * Builds an activity that renders a native banner and an HTML interstitial splash from the SDK's
 * factories and prints what they contain. It then sends one VAST pause ping to a loopback server
 * and prints the request the server saw. The test asserts nothing; the printed output is the
 * check.
 */
package com.tp.adx.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tp.adx.open.TPInnerNativeAd;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.GlobalInner;
import com.tp.adx.sdk.tracking.InnerVastNotificationUtils;
import com.tp.adx.sdk.ui.TPInnerInterstitialSplashFactory;
import com.tp.adx.sdk.ui.TPInnerNativeBannerFactory;
import com.tp.vast.VastTracker;
import com.tp.vast.VastVideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The README's example, run with: mvn -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    public static class ExampleActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set first, before any SDK view is built.
            GlobalInner.getInstance().setContext(this);
            LinearLayout root = new LinearLayout(this);
            TPInnerNativeAd nativeAd = new TPInnerNativeAd();
            nativeAd.setTitle("Example title");
            nativeAd.setSubTitle("Example subtitle");
            nativeAd.setCallToAction("Install");
            ViewGroup banner = new TPInnerNativeBannerFactory().createNativeBanner(this, nativeAd, 320, 50);
            root.addView(banner);
            // Looks each view up by resource name in the app's package and prints its text,
            // showing where each field landed.
            for (String name : new String[]{"tp_innernative_title", "tp_innernative_text", "tp_innernative_cta_btn"}) {
                TextView view = banner.findViewById(getResources().getIdentifier(name, "id", getPackageName()));
                System.out.println("banner " + name + ": " + view.getText());
            }

            TPPayloadInfo.SeatBid.Bid bid = new TPPayloadInfo.SeatBid.Bid();
            // The bid's adm, its only field, carries the splash's markup.
            bid.setAdm("<html><body><a href=\"https://advertiser.example/\">Example ad</a></body></html>");
            ViewGroup splash = new TPInnerInterstitialSplashFactory().createInterstitialSplash(this, null, bid, true, null);
            root.addView(splash);
            ViewGroup webViewLayout = splash.findViewById(getResources().getIdentifier("tp_layout_intersittial_webview", "id", getPackageName()));
            System.out.println("splash web view: " + webViewLayout.getChildAt(0).getClass().getName());
            setContentView(root);
        }

        /**
         * Builds a config whose only pause tracker is trackerUrl and sends its pause ping through
         * InnerVastNotificationUtils.
         */
        void sendPause(String trackerUrl) {
            VastVideoConfig videoConfig = new VastVideoConfig();
            videoConfig.setNetworkMediaFileUrl("https://cdn.example/video.mp4");
            videoConfig.getPauseTrackers().add(new VastTracker(trackerUrl));
            InnerVastNotificationUtils.getInstance().sendPauseNotification(videoConfig);
        }
    }

    @Test
    public void run() throws IOException, InterruptedException {
        // Holds "method URI" strings added on the server's handler thread and read by the test
        // thread.
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                // A length of -1 answers 204 with no body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        // setup() drives the activity through create, start and resume, so onCreate builds and
        // prints both ads here.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Points the pause tracker at this server's bound port.
        activity.sendPause("http://127.0.0.1:" + server.getAddress().getPort() + "/pause?media=[ASSETURI]");
        // Waits up to ten seconds for the ping from the background thread; prints null if none
        // arrives.
        System.out.println("server received: " + received.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }
}
