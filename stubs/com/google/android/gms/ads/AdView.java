/*
 * Stand-in for the ads SDK's AdView, which is not served here: BaseActivity only holds a field of
 * this type, and no ad is ever shown.
 */
package com.google.android.gms.ads;

/**
 * A plain class here, whereas the SDK's AdView is an Android ViewGroup.
 */
public class AdView {
}
