package com.sollabex.sdk;

public class LogManager {

    /**
     * 0 logs nothing, 1 logs errors, above 1 logs every message sent.
     */
    public static int LOGLEVEL = 1;
}
