// Stand-in for the ad service's AdRequest, which no registry here serves: the app only declares
// fields of this type, so an empty class lets it build and run.
package com.google.android.gms.ads;

/**
 * Has no Builder, unlike the real AdRequest.
 */
public class AdRequest {
}
