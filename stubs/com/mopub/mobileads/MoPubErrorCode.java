/*
 * Stand-in for the MoPub SDK's load errors (see MoPubView).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
