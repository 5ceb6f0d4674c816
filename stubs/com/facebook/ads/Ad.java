// Stand-in for the Meta Audience Network SDK (com.facebook.ads): no ad service is contacted.
package com.facebook.ads;

/** An ad of any format, as passed to listeners. */
public interface Ad {

    String getPlacementId();
}
