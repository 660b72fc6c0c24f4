// Stand-in for the MoPub SDK (not served by any registry): the content of a loaded native ad.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
