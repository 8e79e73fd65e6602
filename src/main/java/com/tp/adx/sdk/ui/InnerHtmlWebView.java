/*
 * Wraps BaseWebView with a switch that, when scrollable is false, hides the scroll bars and blocks
 * drag scrolling.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The plain HTML creative's view; scrollable turns the page's scrolling on or off.
 */
public class InnerHtmlWebView extends BaseWebView {

    public InnerHtmlWebView(Context context, boolean scrollable) {
        super(context);
        setVerticalScrollBarEnabled(scrollable);
        setHorizontalScrollBarEnabled(scrollable);
        if (!scrollable) {
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes only move events, so the page cannot be dragged while taps still
                    // reach it and its links.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
    }
}
