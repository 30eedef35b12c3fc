// Stand-in for the second ad SDK's callback.
package de.madvertise.android.sdk;

public interface r {
    void a(int code, String message);

    void a(Exception exception);

    /** Whether an ad was received */
    void a(boolean received, MadvertiseView view);
}
