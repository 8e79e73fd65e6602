/*
 * Robolectric tests that build splashes with TPInnerInterstitialSplashFactory for video, image,
 * HTML and MRAID creatives, then drive them by calling the factory's progress, jump and close
 * methods or by running the main looper. Every splash reports to one listener, which counts clicks
 * and closes in a shared two-slot array that each test then checks. Views are found by resource-id
 * name, and the two helpers build either a VastVideoConfig-based splash or a bid-based WebView
 * splash.
 */
package com.tp.adx.sdk.ui;

import static com.tp.adx.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tp.adx.LocalServer;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.GlobalInner;
import com.tp.vast.VastCompanionAdConfig;
import com.tp.vast.VastResource;
import com.tp.vast.VastVideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TPInnerInterstitialSplashFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TPInnerInterstitialSplashFactory factory = new TPInnerInterstitialSplashFactory();
    /**
     * Slot 0 counts onClick and slot 1 counts onClose; JUnit makes a new instance for each test
     * method, so both start at zero in every test.
     */
    private final int[] clicksAndCloses = new int[2];
    private final TPInnerInterstitialSplashFactory.OnInterstitialSplashStatusListener listener =
            new TPInnerInterstitialSplashFactory.OnInterstitialSplashStatusListener() {
                @Override
                public void onClick() {
                    clicksAndCloses[0]++;
                }

                @Override
                public void onClose() {
                    clicksAndCloses[1]++;
                }
            };

    /**
     * The id is resolved from its name at runtime; when no view with that id is in the tree,
     * findViewById gives null, which the assertNull checks rely on.
     */
    private <T extends View> T find(View root, String name) {
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    /**
     * A null disk path means no video and an empty end-card URL means no image to load, so one
     * helper covers the video, image and bare cases.
     */
    private ViewGroup splash(String diskMediaFileUrl, String endCardUrl) {
        VastVideoConfig config = new VastVideoConfig();
        config.setDiskMediaFileUrl(diskMediaFileUrl);
        config.getVastCompanionAdConfigs().add(new VastCompanionAdConfig(new VastResource(endCardUrl)));
        return factory.createInterstitialSplash(context, config, null, false, listener);
    }

    /**
     * The WebView is read as the first child of the webview container, and the shadow confirms the
     * adm markup was handed to loadDataWithBaseURL unchanged.
     */
    private WebView splashWebView(String adm) {
        GlobalInner.getInstance().setContext(context);
        TPPayloadInfo.SeatBid.Bid bid = new TPPayloadInfo.SeatBid.Bid();
        bid.setAdm(adm);
        ViewGroup layout = find(factory.createInterstitialSplash(context, null, bid, true, listener), "tp_layout_intersittial_webview");
        WebView webView = (WebView) layout.getChildAt(0);
        assertEquals(adm, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        return webView;
    }

    @Test
    public void videoCreativeBlursTheFirstFrameAndCountsDownToSkip() {
        // Row 10 is black for x 0 to 31 and white for x 32 to 63, so a blurred copy should keep
        // x=0 at zero red, give x=32 a value above zero but below x=63, and so show the edge was
        // smeared.
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        for (int x = 32; x < 64; x++) {
            frame.setPixel(x, 10, Color.WHITE);
        }
        ShadowMediaMetadataRetriever.addFrame("/cache/video.mp4", 1, frame);
        ViewGroup splash = splash("/cache/video.mp4", "");
        assertEquals(View.GONE, find(splash, "tp_innernative_main_image").getVisibility());
        Bitmap blur = ((BitmapDrawable) ((ImageView) find(splash, "tp_img_blur")).getDrawable()).getBitmap();
        int edge = Color.red(blur.getPixel(32, 10));
        assertTrue("edge " + edge, Color.red(blur.getPixel(0, 10)) == 0 && edge > 0 && edge < Color.red(blur.getPixel(63, 10)));

        TextView countdown = find(splash, "tp_tv_countdown");
        // At 2500 of 30000 ms the label reads "3s"; by 6000 ms the countdown is hidden and the
        // skip control takes over.
        factory.onVideoProgress(2500, 30000);
        assertEquals("3s", countdown.getText().toString());
        factory.onVideoProgress(6000, 30000);
        assertEquals(View.GONE, countdown.getVisibility());
        // The skip click and the onJump call each produce one onClose, so the count is 2.
        find(splash, "tp_inner_skip").performClick();
        factory.onJump();
        assertEquals(2, clicksAndCloses[1]);
    }

    @Test
    public void imageCreativeShowsTheEndCardAndClosesOnceAtZero() throws Exception {
        // The end card comes from the local server; with no disk media there is no media view and
        // the main image stays visible.
        LocalServer server = new LocalServer();
        ViewGroup splash = splash(null, server.url("/endcard.png"));
        assertNull(find(splash, "tp_inner_mediaview"));
        ImageView mainImage = find(splash, "tp_innernative_main_image");
        assertEquals(View.VISIBLE, mainImage.getVisibility());
        // The blur view getting its bitmap marks the end of the load, after which the main image
        // is expected to show the served image's red pixel.
        waitFor(LocalServer.hasBitmap((ImageView) find(splash, "tp_img_blur")));
        assertEquals(Color.RED, ((BitmapDrawable) mainImage.getDrawable()).getBitmap().getPixel(4, 4));
        server.stop();

        TextView countdown = find(splash, "tp_tv_countdown");
        // Each pass waits for the label, then advances the looper one second: 5s down to 1s must
        // leave the close count at 0, and "0s" must bring it to exactly 1.
        for (int seconds = 5; seconds >= 0; seconds--) {
            waitFor(LocalServer.hasText(countdown, seconds + "s"));
            assertEquals(seconds == 0 ? 1 : 0, clicksAndCloses[1]);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(1, clicksAndCloses[1]);
    }

    @Test
    public void closingStopsTheCountdown() throws Exception {
        // onClosed fires one onClose, and even after six looper seconds, a real-time pause for
        // background work and another idle, the label must still read "5s".
        TextView countdown = find(splash(null, ""), "tp_tv_countdown");
        factory.onClosed();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("5s", countdown.getText().toString());
        assertEquals(1, clicksAndCloses[1]);
    }

    @Test
    public void htmlCreativeReportsANavigationAsAClick() {
        WebView webView = splashWebView("<a href=\"https://advertiser.example/\">ad</a>");
        assertEquals(InnerHtmlWebView.class, webView.getClass());
        // Returning true means the factory handles the navigation itself, and it reports it as one
        // click.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://advertiser.example/"));
        assertEquals(1, clicksAndCloses[0]);

        // A bid with no adm adds no WebView to the container.
        ViewGroup splash = factory.createInterstitialSplash(context, null, new TPPayloadInfo.SeatBid.Bid(), true, listener);
        assertEquals(0, ((ViewGroup) find(splash, "tp_layout_intersittial_webview")).getChildCount());
    }

    @Test
    public void mraidCreativeServesTheBridgeAndReportsOpenAsAClick() {
        WebView webView = splashWebView("<script src=\"mraid.js\"></script>ad");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Reading with the "\A" delimiter returns the whole intercepted stream as one string,
        // which must hold the MRAID bridge script.
        Scanner bridge = new Scanner(client.shouldInterceptRequest(webView, "https://localhost/mraid.js").getData(), "UTF-8");
        assertTrue(bridge.useDelimiter("\\A").next().contains("window.mraid"));
        // Any other URL is not intercepted, so the WebView loads it normally.
        assertNull(client.shouldInterceptRequest(webView, "https://localhost/other.js"));
        client.shouldOverrideUrlLoading(webView, "mraid://close");
        assertEquals(0, clicksAndCloses[0]);
        client.shouldOverrideUrlLoading(webView, "https://advertiser.example/");
        assertEquals(1, clicksAndCloses[0]);
    }
}
