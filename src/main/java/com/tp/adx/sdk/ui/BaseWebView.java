/*
 * Loads HTML markup into a JavaScript-enabled WebView and forwards two page events to an
 * InnerHtmlLoadListener: a finished load becomes onLoaded, and a navigation that reaches
 * shouldOverrideUrlLoading becomes onJump. Subclasses supply their own client through
 * createWebViewClient.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for HTML creatives. A navigation of the page is a click in the ad: it is reported as
 * onJump and not opened here.
 */
public class BaseWebView extends WebView {

    /**
     * Base URL for loadDataWithBaseURL, so relative URLs in the markup resolve against it.
     */
    private static final String BASE_URL = "https://localhost/";

    public interface InnerHtmlLoadListener {
        void onLoaded();

        void onJump(String jumpUrl);

        void onVisibilityChanged(boolean isPause);

        void onClicked();

        void onDestory();
    }

    protected InnerHtmlLoadListener loadListener;

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(createWebViewClient());
    }

    /**
     * Called from this class's constructor, before a subclass's constructor body runs, so an
     * override must not rely on subclass instance fields.
     */
    protected WebViewClient createWebViewClient() {
        return new InnerWebViewClient();
    }

    public void setLoadListener(InnerHtmlLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
    }

    protected class InnerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (loadListener != null) {
                loadListener.onJump(url);
            }
            // Returning true stops the WebView from loading the URL, with or without a listener.
            return true;
        }
    }
}
