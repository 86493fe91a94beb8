// Stands in for the maker's library class com.elnorex.ad.utils.MarketUtils: opens this app's page in the app market.
package com.elnorex.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    /** Opens market://details?id=<this package>. */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }
}
