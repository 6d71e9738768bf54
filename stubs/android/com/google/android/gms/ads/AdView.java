// Stand-in for the ad service SDK (Google Mobile Ads), which is not rebuilt: a plain View that
// shows nothing and only remembers the last request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the adSize and adUnitId attrs the library reads.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
