// Stand-in for the Amazon mobile ads SDK (not served by any registry): a request's targeting.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
