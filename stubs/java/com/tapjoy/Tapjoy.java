// Stand-in for the Tapjoy SDK: setUserConsent does nothing.
package com.tapjoy;

public class Tapjoy {

    public static void setUserConsent(String value) {
    }
}
