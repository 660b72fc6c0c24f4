// Stand-in for the Amazon mobile ads SDK (not served by any registry): what a loaded ad is.
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {}
}
