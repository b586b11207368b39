/*
 * Ad stand-in for Google Mobile Ads: no ad service is reached here and no ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
