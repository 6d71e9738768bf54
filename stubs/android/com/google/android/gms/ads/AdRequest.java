// Stand-in for the ad service SDK (Google Mobile Ads), which is not rebuilt: an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
