// Stand-in for Facebook Audience Network (the served SDK fails verification under Robolectric; no ad server here): an ad.
package com.facebook.ads;

public interface Ad {
}
