/* Stand-in for the AdMob banner SDK's AdRequest: an empty request, since the stand-in loads no ads. */
package com.google.ads;

public class AdRequest {
}
