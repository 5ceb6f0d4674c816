// Stand-in for the Google Mobile Ads SDK (AdMob): no ad service is contacted.
package com.google.android.gms.ads.initialization;

/** The state of the SDK after initialisation. The stand-in has no adapters to report. */
public interface InitializationStatus {
}
