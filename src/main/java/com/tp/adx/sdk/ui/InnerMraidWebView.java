/*
 * Extends BaseWebView so an MRAID creative finds a working mraid object: any request whose URL
 * ends in mraid.js is answered from memory with MRAID_BRIDGE, and the close navigation that script
 * makes is caught before the base client sees it. Every other request and navigation falls through
 * to BaseWebView's handling.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The MRAID creative's view. It answers the page's request for mraid.js with a minimal bridge:
 * mraid.open(url) navigates to url, which reaches onJump, and mraid.close() navigates to
 * mraid://close, which reaches onDestory.
 */
public class InnerMraidWebView extends BaseWebView {

    private static final String CLOSE_URL = "mraid://close";

    /**
     * The script starts in state 'loading'; a zero-delay timeout then switches it to 'default' and
     * fires 'ready', so listeners added while the page's scripts run still hear it. fire iterates
     * over a copy, so a listener that removes itself does not skip others. isViewable is always
     * true, and removeEventListener with no listener clears that event's whole list.
     */
    private static final String MRAID_BRIDGE = "(function () {\n"
            + "  var state = 'loading', listeners = {};\n"
            + "  function fire(event) {\n"
            + "    (listeners[event] || []).slice().forEach(function (listener) { listener(); });\n"
            + "  }\n"
            + "  window.mraid = {\n"
            + "    getState: function () { return state; },\n"
            + "    isViewable: function () { return true; },\n"
            + "    addEventListener: function (event, listener) {\n"
            + "      (listeners[event] = listeners[event] || []).push(listener);\n"
            + "    },\n"
            + "    removeEventListener: function (event, listener) {\n"
            + "      listeners[event] = (listeners[event] || []).filter(function (l) {\n"
            + "        return listener && l !== listener;\n"
            + "      });\n"
            + "    },\n"
            + "    open: function (url) { window.location.href = url; },\n"
            + "    close: function () { window.location.href = '" + CLOSE_URL + "'; }\n"
            + "  };\n"
            + "  setTimeout(function () { state = 'default'; fire('ready'); }, 0);\n"
            + "})();\n";

    public InnerMraidWebView(Context context) {
        super(context);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new InnerWebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matches on the suffix only, so the page's script tag may point at any host or
                // path.
                if (url != null && url.endsWith("mraid.js")) {
                    return new WebResourceResponse("text/javascript", "UTF-8",
                            new ByteArrayInputStream(MRAID_BRIDGE.getBytes(StandardCharsets.UTF_8)));
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checked before super so a close reaches onDestory and not onJump; returning true
                // keeps the WebView from loading the mraid scheme.
                if (CLOSE_URL.equals(url)) {
                    if (loadListener != null) {
                        loadListener.onDestory();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }
}
