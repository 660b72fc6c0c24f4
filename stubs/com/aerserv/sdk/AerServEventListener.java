// Stand-in for the AerServ ad SDK (not served by any registry): its event listener.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
