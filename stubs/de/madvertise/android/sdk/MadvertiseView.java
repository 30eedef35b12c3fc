// Stand-in for the second ad SDK's banner view: there is no ad network here, so no ad is received.
package de.madvertise.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MadvertiseView extends View {
    public MadvertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMadvertiseViewCallbackListener(r listener) {
        listener.a(false, this);
    }
}
