// Stand-in for Google Mobile Ads' AdView, which isn't served here: a plain View that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * Reads no ad size or unit id from attrs, unlike the library's AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad service is reached; the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
