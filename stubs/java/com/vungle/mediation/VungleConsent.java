// Stand-in for the Vungle mediation consent helper: keeps only the message version last passed in.
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {

    private static String messageVersion = "";

    public static void updateConsentStatus(Vungle.Consent consent, String consentMessageVersion) {
        messageVersion = consentMessageVersion;
    }

    public static String getCurrentVungleConsentMessageVersion() {
        return messageVersion;
    }
}
