// Stand-in for the Amazon mobile ads SDK (not served by any registry): an ad that reports to a
// listener.
package com.amazon.device.ads;

public interface Ad {
}
