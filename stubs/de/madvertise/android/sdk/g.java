// Stand-in for the second ad SDK's manager: it manages nothing, as there is no ad network here.
package de.madvertise.android.sdk;

import android.content.Context;

public class g {
    public static g a(Context context) {
        return new g();
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
