// Stand-in for the ad SDK's error.
package com.google.ads;

public class e {
}
