package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;

public class UZUtility {

    public static int dipToPix(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
