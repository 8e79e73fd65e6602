package com.tp.adx.sdk.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * The layout's id in the context's package, 0 when there is none.
     */
    public static int getLayoutIdByName(Context context, String name) {
        // name is the bare layout name, without a type or package prefix.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
