// Stand-in for the ad service's banner size: only the BANNER constant the app uses.
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
