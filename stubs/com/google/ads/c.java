// Stand-in for the ad SDK's listener.
package com.google.ads;

public interface c {
    /** An ad was received */
    void a(a_2 ad);

    /** No ad was received */
    void a(a_2 ad, e error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}
