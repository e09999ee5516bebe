// Stand-in for the Vungle SDK: only the consent values are used.
package com.vungle.warren;

public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }
}
