// Stand-in for the MobVista SDK (not served by any registry): a frame of campaigns; none are
// loaded here.
package com.mobvista.msdk.out;

public class Frame {
}
