package com.tp.adx.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container that takes the main image's place for a video ad.
 */
public class TPInnerMediaView extends FrameLayout {

    public TPInnerMediaView(Context context) {
        super(context);
    }

    /**
     * The XML-attribute constructor is the one layout inflation calls.
     */
    public TPInnerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
