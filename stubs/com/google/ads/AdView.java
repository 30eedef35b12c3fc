// Stand-in for the ad SDK's banner view: there is no ad network here, so every request fails.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements a_2 {
    private c listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request; with no network, tells the listener that none was received */
    public void a(d request) {
        listener.a(this, new e());
    }
}
