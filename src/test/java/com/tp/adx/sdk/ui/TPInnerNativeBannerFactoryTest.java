/*
 * Robolectric tests that build native banners with TPInnerNativeBannerFactory from a
 * TPInnerNativeAd whose icon and main image come from a LocalServer started for each test
 * instance. They check the text fields, the icon width in each size's layout, the images that
 * load, and the list of click views. They also check that a video config puts a TPInnerMediaView
 * where the main image would be, and that the image loader reports readable failures while the
 * banner keeps its placeholder.
 */
package com.tp.adx.sdk.ui;

import static com.tp.adx.LocalServer.hasBitmap;
import static com.tp.adx.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tp.adx.LocalServer;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.open.TPInnerNativeAd;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.util.ImageLoader;
import com.tp.vast.VastVideoConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class TPInnerNativeBannerFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalServer server = new LocalServer();

    /**
     * The server field's initializer can throw a checked exception, so Java requires a constructor
     * that declares it.
     */
    public TPInnerNativeBannerFactoryTest() throws Exception {
    }

    @After
    public void tearDown() {
        // Stops the server after each test so every test starts a fresh one.
        server.stop();
    }

    /**
     * The icon path is a parameter so a test can point it at a missing file; the main image is
     * always /main.png.
     */
    private TPInnerNativeAd ad(String callToAction, String iconPath) {
        TPInnerNativeAd ad = new TPInnerNativeAd();
        ad.setTitle("Title");
        ad.setSubTitle("Subtitle");
        ad.setCallToAction(callToAction);
        ad.setIconUrl(server.url(iconPath));
        ad.setImageUrl(server.url("/main.png"));
        return ad;
    }

    private <T extends View> T find(View root, String name) {
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    private String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    @Test
    public void eachSizeInflatesItsLayoutAndFillsInTheAd() throws Exception {
        // width, height, the icon's width in that size's layout, 1 where it has a main image
        int[][] sizes = {{320, 50, 40, 0}, {320, 90, 72, 0}, {728, 90, 72, 0}, {300, 250, 48, 1}, {100, 100, 40, 0}};
        for (int[] size : sizes) {
            // Each size gets its own factory, so its click-view list is checked on that banner
            // only.
            TPInnerNativeBannerFactory factory = new TPInnerNativeBannerFactory();
            ViewGroup banner = factory.createNativeBanner(context, ad("Install", "/icon.png"), size[0], size[1]);
            assertEquals("Title Subtitle Install", text(banner, "tp_innernative_title") + " "
                    + text(banner, "tp_innernative_text") + " " + text(banner, "tp_innernative_cta_btn"));
            ImageView icon = find(banner, "tp_innernative_icon_image");
            assertEquals(size[2], icon.getLayoutParams().width);
            waitFor(hasBitmap(icon));
            ImageView mainImage = find(banner, "tp_innernative_main_image");
            if (size[3] == 1) {
                waitFor(hasBitmap(mainImage));
            }
            // Every size has four click views, and 300x250 adds its main image as a fifth; the
            // list holds the main image for that size and the icon for the others.
            assertEquals(4 + size[3], factory.getClickViews().size());
            assertTrue(factory.getClickViews().contains(size[3] == 1 ? mainImage : icon));
        }
        // An empty call-to-action falls back to the label "Open".
        ViewGroup banner = new TPInnerNativeBannerFactory().createNativeBanner(context, ad("", "/icon.png"), 320, 50);
        assertEquals("Open", text(banner, "tp_innernative_cta_btn"));
    }

    @Test
    public void videoAdPutsMediaViewInTheMainImagesPlace() {
        TPInnerNativeAd ad = ad("Install", "/icon.png");
        ad.setVastVideoConfig(new VastVideoConfig());
        TPInnerNativeBannerFactory factory = new TPInnerNativeBannerFactory();
        ViewGroup banner = factory.createNativeBanner(context, ad, 300, 250);
        // With a video config the main image view is absent, and click view index 4 is the media
        // view, the only child of its parent, filling it in height.
        assertNull(find(banner, "tp_innernative_main_image"));
        View mediaView = factory.getClickViews().get(4);
        assertTrue(mediaView instanceof TPInnerMediaView);
        assertEquals(1, ((ViewGroup) mediaView.getParent()).getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mediaView.getLayoutParams().height);
    }

    @Test
    public void failedImageKeepsThePlaceholderAndReportsWhy() throws Exception {
        ViewGroup banner = new TPInnerNativeBannerFactory().createNativeBanner(context, ad("Install", "/missing.png"), 320, 50);
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        ImageLoader.ImageLoaderListener listener = new ImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                results.add("loaded");
            }

            @Override
            public void onFail(String url, String errorMsg) {
                results.add(errorMsg);
            }
        };
        // Loads the two bad URLs directly; waitFor blocks until both callbacks arrive, and the
        // queue gives them in the asserted order, 404 first, then the decode failure.
        InnerImageLoader.getInstance().loadImage(server.url("/missing.png"), listener);
        InnerImageLoader.getInstance().loadImage(server.url("/not-an-image.txt"), listener);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals("http status 404", results.poll());
        assertEquals("image does not decode", results.poll());
        // The failed icon load leaves the ColorDrawable placeholder in place.
        assertTrue(((ImageView) find(banner, "tp_innernative_icon_image")).getDrawable() instanceof ColorDrawable);
    }
}
