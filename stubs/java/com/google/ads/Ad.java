// Stand-in for the interstitial ad SDK (an ad service is not rebuilt here): an ad.
package com.google.ads;

public interface Ad {
}
