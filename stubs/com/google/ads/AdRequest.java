// Stand-in for the ad service's request: carries nothing and is never sent anywhere.
package com.google.ads;

public class AdRequest {

    public AdRequest() {
    }

    public void setTesting(boolean testing) {
        // No ads are requested, so the testing flag has no effect.
    }
}
