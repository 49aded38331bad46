/*
 * Stand-in for the ads SDK's AdRequest, which is not served here: BaseActivity only holds a field
 * of this type, and no ad is ever requested.
 */
package com.google.android.gms.ads;

/**
 * This stub is an empty class with no AdRequest.Builder, which the SDK has.
 */
public class AdRequest {
}
