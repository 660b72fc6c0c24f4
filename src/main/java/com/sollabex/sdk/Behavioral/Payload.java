package com.sollabex.sdk.Behavioral;

import java.io.Serializable;

/**
 * One event as it is stored and sent.
 */
public class Payload implements Serializable {

    private static final long serialVersionUID = 1L;

    public String adId;
    // milliseconds since the epoch
    public String timePoint;
    public String eventName;
    public String eventDetail;
    public String appName;
    public boolean test;
    public String version;
}
