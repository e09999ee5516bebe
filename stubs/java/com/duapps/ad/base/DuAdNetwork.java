// Stand-in for the DU ad network SDK: setConsentStatus does nothing.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    public static void setConsentStatus(Context context, boolean consent) {
    }
}
